/*
 * Plain types for media load events; Sink takes a window index together with an optional item and
 * result.
 */
package source

/** An item of the media queue. */
class Item

/** The result of loading an item. */
class Result

/** Which (window [index], [item]) an event belongs to. */
class EventTarget(val index: Int, val item: Item?)

/** Receives load events. */
interface Sink {
    fun onEvent(index: Int, item: Item?, result: Result?)
}
