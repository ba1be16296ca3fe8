/*
 * Records the moment it is attached and set up.
 */
package measurement;

import android.os.SystemClock;

public final class StartupComponent extends RuntimeComponent {
    public long startedAt;

    public StartupComponent(MeasurementRuntime owner) {
        super(owner);
    }

    public void attach() {
        // Calling attach twice throws from initializeOnce.
        register();
    }

    @Override
    public void initialize() {
        // elapsedRealtime counts from boot and ignores changes to the wall clock.
        startedAt = SystemClock.elapsedRealtime();
    }
}
