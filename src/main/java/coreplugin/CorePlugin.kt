/*
 * Copies an app's options into the Options record for Dart and declares AppInfo. AppInfo's
 * lateinit fields must be set before they are read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package coreplugin

import core.AppOptions

class CorePlugin {
    companion object {
        fun toOptions(options: AppOptions) = Options(options.apiKey, options.appId, options.projectId)
    }
}

class Options(val apiKey: String, val appId: String, val projectId: String)

/** An app as sent to Dart. */
class AppInfo {
    lateinit var name: String
    lateinit var options: Options
    var dataCollectionEnabled: Boolean? = null
    lateinit var pluginConstants: Map<String, Any>
}
