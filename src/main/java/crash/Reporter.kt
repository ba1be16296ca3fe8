/*
 * Holds crash reporting state. The controller keeps the current session id, the event writer and
 * an optional fatal-crash guard. EventWriter appends each event as a map to the list for its
 * session and creates that list on first use.
 */
package crash

import java.util.concurrent.atomic.AtomicBoolean
import report.EventMeta

class Reporter(val controller: Controller)

/** The open crash-report session, its event writer and the fatal-crash guard. */
class Controller(val writer: EventWriter, val guard: CrashGuard?) {
    @Volatile
    var sessionId: String? = null

    fun currentSessionId() = sessionId
}

/** [handling] is set while a fatal crash is being handled. */
class CrashGuard {
    val handling = AtomicBoolean()
}

/** Keeps the events of each session, in order. */
class EventWriter {
    val sessions = HashMap<String, MutableList<Map<String, Any?>>>()

    @Synchronized
    fun persist(error: Throwable?, thread: Thread, type: String, meta: EventMeta, allThreads: Boolean) {
        // persist is synchronized, so concurrent events append whole entries. A null error leaves
        // class, message and frames null.
        sessions.getOrPut(meta.sessionId) { ArrayList() } += mapOf(
            "type" to type,
            "timestamp" to meta.timestamp,
            "class" to error?.javaClass?.name,
            "message" to error?.message,
            "frames" to error?.stackTrace?.map { it.toString() },
            "thread" to thread.name,
            "keys" to meta.keys,
            "allThreads" to allThreads
        )
    }
}
