/*
 * Starts a new session id after a long idle gap and records each activity.
 */
package measurement;

public final class SessionTimer {
    private final MeasurementRuntime runtime;

    SessionTimer(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public void start() {
        long now = System.currentTimeMillis();
        MeasurementPrefs prefs = runtime.prefs;
        if (prefs.isSessionExpired(now)) {
            // A new session id is the current time in seconds; for example, 5,000,000 ms gives
            // 5000.
            prefs.lastSessionId.set(now / 1000);
        }
        // Written on every start, so activity that comes within 30 minutes keeps the same session
        // id.
        prefs.lastActivity.set(now);
    }
}
