package player

import analytics.ContextHolder
import source.Item

/** A player playing the item at [position] of its [timeline]. */
class PlayerImpl(private val timeline: List<Item>, val position: Int) {
    /** The player's current timeline. */
    fun resolve(): List<Item> = timeline.toList()
}

/** Delegates the player's queue updates to [holder]. */
class Delegate(val holder: ContextHolder)

/** Holds the player's event [listener]. */
class PlayerHolder(val listener: ContextHolder)

/** Provides tracks. */
class Provider
