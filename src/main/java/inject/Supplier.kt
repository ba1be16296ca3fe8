/*
 * Defines a single-method supplier that can be written as a Kotlin lambda.
 */
package inject

/** Provides a value lazily; it may be null. */
fun interface Supplier<T> {
    fun get(): T
}
