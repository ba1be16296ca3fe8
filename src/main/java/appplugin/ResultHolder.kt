/*
 * Builds the maps that plugins hand to Dart. One constructor fills in the app plugin's constants
 * and the other the messaging plugin's settings; the plugin argument only picks the overload.
 */
package appplugin

import com.google.firebase.messaging.FirebaseMessaging
import core.AppHandle
import messagingplugin.MessagingPlugin

class AppPlugin

/** A plugin's result for Dart. */
class ResultHolder private constructor() : HashMap<String, Any?>() {
    /** The app plugin's constants for [app]: its name, if any. */
    constructor(plugin: AppPlugin, app: AppHandle?) : this() {
        // A null app yields an empty map rather than a null name.
        if (app != null) put("appName", app.name)
    }

    /** The messaging settings. */
    constructor(plugin: MessagingPlugin, messaging: FirebaseMessaging) : this() {
        put("autoInitEnabled", messaging.autoInitEnabled)
    }
}
