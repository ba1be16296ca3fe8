/*
 * Models remote config state. StoreHolder keeps an analytics instance supplied lazily and the last
 * arm id logged per key. ConfigComponent owns one default ConfigInstance whose changes run on a
 * single-thread executor, so they apply one at a time in submission order.
 */
package config

import inject.Supplier
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import measurement.Analytics

class Store(val holder: StoreHolder)

/** Analytics, once available, and the last arm id logged per key. */
class StoreHolder(val connector: Supplier<Analytics?>) {
    val choices = HashMap<String?, String?>()
}

/** An app's remote config. */
class ConfigComponent {
    private val default = ConfigInstance(Executors.newSingleThreadExecutor())

    fun getDefault() = default
}

/** Config values and custom signals; changes run on [executor]. */
class ConfigInstance(val executor: Executor) {
    val values = HashMap<String, String>()
    val customSignals = HashMap<String, String>()
    val fetchTimeoutSeconds = 60L
    /**
     * 43200 seconds is 12 hours.
     */
    val minimumFetchIntervalSeconds = 43200L

    /**
     * Returns a copy, so callers cannot change values through the result.
     */
    fun getAll(): Map<String, String> = HashMap(values)
}
