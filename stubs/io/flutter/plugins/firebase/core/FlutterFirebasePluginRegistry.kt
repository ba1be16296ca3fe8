// Stand-in for the Flutter plugins' registry (outside code): gathers, per app, the constants of the plugins registered with it.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import core.AppHandle
import java.util.concurrent.ConcurrentHashMap

object FlutterFirebasePluginRegistry {
    private val plugins = ConcurrentHashMap<String, (AppHandle) -> Any>()

    /** Registers a plugin under its channel name with the function giving its constants for an app. */
    @JvmStatic
    fun registerPlugin(channelName: String, constants: (AppHandle) -> Any) {
        plugins[channelName] = constants
    }

    /** Channel name to constants, for every registered plugin. */
    @JvmStatic
    fun getPluginConstantsForFirebaseApp(app: AppHandle): Task<Map<String, Any>> =
        Tasks.call(Runnable::run) { plugins.mapValues { it.value(app) } }
}
