/*
 * Declares the two outcomes of loading the emoji font: its bytes or an error.
 */
package callback

/** Receives the outcome of the emoji font load. */
interface LoadCallback {
    fun onLoaded(font: ByteArray)

    fun onFailure(error: Throwable)
}
