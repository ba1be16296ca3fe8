/*
 * Wraps android.util.Log under a fixed tag, and instance uses the tag Crash. debug logs only when
 * the tag's DEBUG level is enabled.
 */
package logging

import android.util.Log

class Logger(private val tag: String) {
    fun warn(message: String, error: Throwable?) {
        Log.w(tag, message, error)
    }

    fun debug(message: String) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message)
    }

    companion object {
        val instance = Logger("Crash")
    }
}
