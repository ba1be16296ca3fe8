/*
 * Applies a batch of custom signal changes to a config instance as a Callable, so it can run on
 * the instance's executor.
 */
package calls

import config.ConfigInstance
import java.util.concurrent.Callable
import signals.ValueSet

/** A change to [instance]; kind 6 stores custom signals (a null value removes the key). */
class ConfigCall(val instance: ConfigInstance, val values: ValueSet, val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        // Any other kind throws IllegalArgumentException before anything changes.
        require(kind == 6) { "Unknown call $kind" }
        val signals = instance.customSignals
        // Holding the map's lock keeps readers that copy under the same lock, such as
        // ConfigPlugin.toMap, from seeing a half-applied batch.
        synchronized(signals) {
            for ((key, value) in values.values) {
                if (value == null) signals.remove(key) else signals[key] = value
            }
        }
        return null
    }
}
