/*
 * Routes a push intent to the listener by its action; any other action is ignored.
 */
package push

import android.content.Intent
import android.os.Bundle

/** Hands push intents to the app: a message with its extras, or a new registration token. */
class Handler(private val listener: Listener) {
    interface Listener {
        fun onMessage(data: Bundle?)

        fun onNewToken(token: String?)
    }

    fun handle(intent: Intent?) {
        // A null intent throws NullPointerException here. The extras can be null when the intent
        // carries none.
        when (intent!!.action) {
            "com.google.android.c2dm.intent.RECEIVE" -> listener.onMessage(intent.extras)
            "push.NEW_TOKEN" -> listener.onNewToken(intent.getStringExtra("token"))
        }
    }
}
