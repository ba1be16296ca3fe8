/*
 * Tracks when a transition operation finishes. Each TransitionSet adds itself to its operation's
 * pending set when it is built, and complete removes it and recomputes completed. FocusHelper
 * fills a rect with a view's bounds on screen.
 */
package transition

import android.graphics.Rect
import android.view.View

/** A set of transitions run for [info]'s operation, pending there until complete. */
class TransitionSet(val info: TransitionInfo) {
    init {
        info.operation.pending.add(this)
    }
}

class TransitionInfo(val operation: TransitionImpl)

/** A transition operation; complete once none of its sets is pending. */
class TransitionImpl {
    val pending = HashSet<TransitionSet>()
    var completed = false

    fun complete(set: TransitionSet) {
        pending.remove(set)
        // For example, with sets A and B pending, complete(A) leaves completed false and
        // complete(B) makes it true.
        completed = pending.isEmpty()
    }
}

class FragmentTransition

class FocusHelper {
    companion object {
        /** Fills [rect] with [view]'s bounds on screen; a null or detached view leaves it alone. */
        fun setEpicenter(view: View?, rect: Rect) {
            if (view == null || !view.isAttachedToWindow) return
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // For example, a view at (10, 20) sized 30 by 40 gives (10, 20, 40, 60).
            rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
