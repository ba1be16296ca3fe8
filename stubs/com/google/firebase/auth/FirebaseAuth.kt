// Stand-in for the sign-in service's client (outside code): holds each app's signed-in user and issues that user's ID token.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import core.AppHandle
import java.util.UUID
import user.TokenResult
import userimpl.UserImpl

class FirebaseAuth private constructor() {
    /** The signed-in user; signing in another user drops the issued token. */
    @Volatile
    var currentUser: UserImpl? = null
        set(user) {
            field = user
            signInTime = System.currentTimeMillis() / 1000
            token = null
        }

    private var signInTime = 0L
    private var token: TokenResult? = null

    /** The ID-token request: the issued token, or a new one when none exists or [forceRefresh] is set. */
    @Synchronized
    fun h(user: UserImpl, forceRefresh: Boolean): Task<TokenResult> {
        val source = TaskCompletionSource<TokenResult>()
        if (user != currentUser) {
            source.setException(IllegalStateException("User is not signed in."))
        } else {
            val now = System.currentTimeMillis() / 1000
            // Unlike the real SDK, the token here is a random string rather than a signed JWT, and
            // a cached one is returned even past its expiry time instead of being refreshed.
            val issued = token?.takeUnless { forceRefresh }
                ?: TokenResult(UUID.randomUUID().toString(), signInTime, now, now + 3600, mapOf("sub" to user.uid))
            token = issued
            source.setResult(issued)
        }
        return source.task
    }

    companion object {
        private val instances = HashMap<AppHandle, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: AppHandle) = synchronized(instances) { instances.getOrPut(app) { FirebaseAuth() } }
    }
}
