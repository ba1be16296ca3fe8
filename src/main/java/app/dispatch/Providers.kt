/*
 * Loads the emoji font bytes from a content provider on a background executor and reports the
 * outcome. ProviderState runs the query on its executor and sends either the first row's blob or
 * the thrown error to ProviderCallback. ProviderCallback forwards the outcome to the LoadCallback
 * and then always shuts its thread pool down.
 */
package app.dispatch

import android.content.ContentResolver
import android.net.Uri
import callback.LoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

/** The emoji font provider found on the device. */
class ProviderHolder(val provider: ProviderState)

/** Reads the emoji font (the first row's blob) from the provider's [uri] on [executor]. */
class ProviderState(private val resolver: ContentResolver, private val uri: Uri) {
    val lock = Any()
    var executor: Executor? = null

    fun load(callback: ProviderCallback) {
        // executor is read under lock and must be set before load, or the !! throws. runCatching
        // turns a null cursor, an empty result (getBlob after a failed moveToFirst) or a failing
        // query into onFailure.
        synchronized(lock) { executor }!!.execute {
            runCatching { resolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); it.getBlob(0) } }
                .fold(callback::onLoaded, callback::onFailure)
        }
    }
}

/** Hands the load outcome to [callback], then shuts [executor] down. */
class ProviderCallback(private val callback: LoadCallback, private val executor: ThreadPoolExecutor) {
    fun onLoaded(font: ByteArray) = finish { callback.onLoaded(font) }

    fun onFailure(error: Throwable) = finish { callback.onFailure(error) }

    private fun finish(report: () -> Unit) {
        try {
            report()
        } finally {
            // The shutdown runs in finally, so the pool stops even when the callback throws; the
            // exception still propagates.
            executor.shutdown()
        }
    }
}
