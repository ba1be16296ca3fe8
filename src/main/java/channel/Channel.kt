/*
 * Models the objects that link a view to a remote session over a named channel, plus a local
 * session record and a stream writer. A view reaches its session through ViewHolder, ChannelOwner
 * and ChannelHolder in turn. refresh hands the session itself to the remote function given at
 * construction, on the caller's thread.
 */
package channel

import java.io.OutputStream
import java.util.logging.Logger

/** A view bound to [owner]'s channel. */
class ViewHolder(val owner: ChannelOwner)

class ChannelOwner(val channel: ChannelHolder)

/** A named channel that feeds [session]. */
class ChannelHolder(val session: RemoteSession) {
    var name: String? = null
}

/** A session on the remote side; [refresh] pushes it there through [remote]. */
class RemoteSession(private val remote: (RemoteSession) -> Unit) {
    val registry = Registry()
    var dirty = false

    fun refresh() = remote(this)
}

class Registry {
    val state = RegistryState()
}

class RegistryState {
    val entries = HashMap<String, Any>()
}

/** A local session and its result, if any. */
class Session(private val id: String, private val result: Any?) {
    fun id() = id

    fun result() = result
}

/** Writes to [output] on behalf of [owner]. */
class Writer(val output: OutputStream, val owner: WriterOwner)

class WriterOwner {
    var closed = false
    /**
     * The logger is named after Writer, not WriterOwner, so its output appears under Writer's
     * class name.
     */
    val logger: Logger = Logger.getLogger(Writer::class.java.name)
}
