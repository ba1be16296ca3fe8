/*
 * Tracks a player's queue and forwards errors to listeners. ContextHolder passes each error to
 * every registered listener in list order. Builder keeps the queue, the last dispatched timeline
 * and a lookup of the item the player is on.
 */
package analytics

import drm.Listener
import player.PlayerImpl
import source.Item

/** Collects the events of the player [loader]; [builder] tracks its queue. */
class ContextHolder(val loader: PlayerImpl, val builder: Builder) {
    val listeners = ArrayList<Listener>()

    /** Sends the error of (index, item) to the listeners. */
    fun onError(index: Int, item: Item?, error: Exception?) = listeners.forEach { it.onError(index, item, error) }
}

/** Tracks the item queue of a player. */
class Builder {
    var items: List<Item> = emptyList()
    var head: Item? = null
    var target: Item? = null
    var active: Item? = null

    /** The player's timeline as last dispatched. */
    val window = ArrayList<Item>()

    /** Refreshes the tracked timeline from the player's [timeline]. */
    fun dispatch(timeline: List<Item>) {
        // Clearing first makes window mirror only the new timeline, with no items left over from
        // the last dispatch.
        window.clear()
        window.addAll(timeline)
    }

    companion object {
        /** The queued item the player is on in [window], or else [head]. */
        fun find(player: PlayerImpl, items: List<Item>, head: Item?, window: List<Item>): Item? =
            window.getOrNull(player.position)?.takeIf { it in items } ?: head
    }
}
