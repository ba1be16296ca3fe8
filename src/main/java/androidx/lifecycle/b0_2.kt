/*
 * Holds a HashMap from string keys to nullable string values, presized to the given capacity.
 */
package androidx.lifecycle

/** Builds a map of custom signals. */
class b0_2(capacity: Int) {
    val a = HashMap<String, String?>(capacity)
}
