package signals

import androidx.lifecycle.b0_2

/** A snapshot of the builder's values. */
class ValueSet(builder: b0_2) {
    /**
     * Copied once here, so later changes to the builder are not seen.
     */
    val values = builder.a.toMap()
}
