/*
 * Two unrelated helpers: one locates the system emoji font provider as a ProviderHolder, and the
 * others turn failures into AuthError values.
 */
package support

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import app.dispatch.ProviderHolder
import app.dispatch.ProviderState
import authplugin.AuthError
import java.util.concurrent.ExecutionException

object FontProviders {
    /** The system-installed emoji font provider, or null when the device has none. */
    fun findProvider(context: Context): ProviderHolder? {
        // Only providers from system apps count. The first such match wins, even if a non-system
        // provider is listed before it.
        val provider = context.packageManager
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .map { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            ?: return null
        return ProviderHolder(ProviderState(context.contentResolver, Uri.parse("content://" + provider.authority)))
    }

    /** The error for a call that needs a signed-in user when there is none. */
    fun noUserError() = AuthError("no-user", "No user is signed in.")

    /** [ex] (or the failure an ExecutionException wraps) as an error. */
    fun toError(ex: Exception): AuthError {
        // Unwraps one level of ExecutionException; a wrapper with no cause is used as the error
        // itself.
        val cause = (ex as? ExecutionException)?.cause ?: ex
        // The code is the cause's simple class name, such as NullPointerException; the message may
        // be null.
        return AuthError(cause.javaClass.simpleName, cause.message)
    }
}
