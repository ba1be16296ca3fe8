/*
 * Declares how DRM errors are located and reported: by window index and item.
 */
package drm

import source.Item

/** Which (window [index], [item]) a DRM event belongs to. */
class ErrorTarget(val index: Int, val item: Item?)

/** Receives DRM errors. */
interface Listener {
    fun onError(index: Int, item: Item?, error: Exception?)
}
