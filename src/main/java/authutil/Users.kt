/*
 * Looks up the signed-in user by resolving the auth's app name to its registered app; an unknown
 * name throws IllegalStateException.
 */
package authutil

import authplugin.Auth
import com.google.firebase.auth.FirebaseAuth
import core.AppHandle

object Users {
    /** The signed-in user of [auth]'s app, or null. */
    fun currentUser(auth: Auth) = FirebaseAuth.getInstance(AppHandle.byName(auth.appName)).currentUser
}
