/*
 * Reads the stored pending value and its due time to tell whether a pending value exists and
 * whether it has come due.
 */
package measurement;

public final class ResetCondition {
    public final MeasurementRuntime owner;

    ResetCondition(MeasurementRuntime owner) {
        this.owner = owner;
    }

    public boolean isPending() {
        return owner.prefs.pendingValue.get() != null;
    }

    public boolean isDue() {
        // An unset due time reads as 0, so the value counts as due at once.
        return System.currentTimeMillis() >= owner.prefs.pendingValueDue.get();
    }
}
