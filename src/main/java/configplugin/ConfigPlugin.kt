/*
 * Converts a config instance into maps for Dart. The instance's timeouts and custom signals are
 * copied, the signals under the same lock ConfigCall writes with, and each parameter value is
 * wrapped as {value}.
 */
package configplugin

import config.ConfigInstance

class ConfigPlugin {
    companion object {
        /** The instance's settings and custom signals. */
        fun toMap(instance: ConfigInstance) = mapOf(
            "fetchTimeout" to instance.fetchTimeoutSeconds,
            "minimumFetchInterval" to instance.minimumFetchIntervalSeconds,
            "customSignals" to synchronized(instance.customSignals) { HashMap(instance.customSignals) }
        )

        /** Key to {value}. */
        fun toParameters(values: Map<String, String>) = values.mapValues { mapOf("value" to it.value) }
    }
}
