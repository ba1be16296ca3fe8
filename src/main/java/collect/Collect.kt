/*
 * Supplies a player queue and makes read-only snapshots; copyOf copies first, so later changes to
 * the source list do not show.
 */
package collect

import java.util.Collections
import source.Item

/** Builds the current queue. */
class SupportFragment(private val queue: List<Item>) {
    fun getFragments(): List<Item> = queue
}

object Lists {
    /** An immutable snapshot of [list]. */
    fun <T> copyOf(list: List<T>): List<T> = Collections.unmodifiableList(ArrayList(list))
}
