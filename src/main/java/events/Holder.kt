/*
 * Passes a player's track and provider updates straight to the listener given at construction, on
 * the caller's thread.
 */
package events

import media.Track
import player.PlayerHolder
import player.Provider

/** Serves [owner]'s track updates to [listener]. */
class Holder(val owner: PlayerHolder, private val listener: (Track?, Provider?) -> Unit) {
    fun deliver(track: Track?, provider: Provider?) = listener(track, provider)
}
