// Stand-in for the push messaging client (outside code): the default instance and its auto-init setting.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    @Volatile
    var autoInitEnabled = true
        private set

    /** Sets whether messaging initializes itself automatically. */
    fun i(enabled: Boolean) {
        autoInitEnabled = enabled
    }

    companion object {
        private val default = FirebaseMessaging()

        /** The default instance. */
        @JvmStatic
        fun c() = default
    }
}
