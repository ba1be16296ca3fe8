/*
 * Declares the app an auth call targets, the error it can report, and the callback that receives
 * either a result map or that error.
 */
package authplugin

/** The target app of an auth call. */
class Auth(val appName: String)

class AuthError(val code: String, val message: String?)

/** Receives an auth call's result. */
interface Callback {
    fun success(result: Map<String, Any?>?)

    fun error(error: AuthError)
}
