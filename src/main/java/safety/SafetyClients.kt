package safety

import android.content.Context

/** A SafetyNet client bound to [context]. */
class SafetyClient(val context: Context?)

object SafetyClients {
    /**
     * Only wraps the context; a null context is stored as it is.
     */
    fun create(context: Context?) = SafetyClient(context)
}
