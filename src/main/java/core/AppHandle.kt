/*
 * Keeps a process-wide registry of named apps, each with its options, a data collection flag and a
 * fixed map of components. initialize registers an app under its name and replaces any map entry
 * of that name. byName looks an app up and throws for unknown names. delete marks the app deleted
 * and drops its name from the registry.
 */
package core

import config.ConfigComponent
import java.util.concurrent.ConcurrentHashMap

class AppOptions(val apiKey: String, val appId: String, val projectId: String)

/** A registered app: its name, options and components, until deleted. */
class AppHandle private constructor(val name: String, val options: AppOptions, private val dataCollectionEnabled: Boolean) {
    @Volatile
    private var deleted = false
    /**
     * get returns null for every type except ConfigComponent.
     */
    private val components = mapOf(ConfigComponent::class.java to ConfigComponent())

    /**
     * Throws IllegalStateException once delete has run; deleted is volatile so other threads see
     * the change.
     */
    fun ensureActive() = check(!deleted) { "App $name was deleted" }

    fun isDataCollectionEnabled() = dataCollectionEnabled

    fun get(type: Class<*>) = components[type]

    fun delete() {
        deleted = true
        apps.remove(name)
    }

    companion object {
        private val apps = ConcurrentHashMap<String, AppHandle>()

        fun initialize(name: String, options: AppOptions, dataCollectionEnabled: Boolean) =
            AppHandle(name, options, dataCollectionEnabled).also { apps[name] = it }

        fun byName(name: String) = apps[name] ?: throw IllegalStateException("No app named $name")
    }
}
