/*
 * Creates the SessionTimer during setup. This component does not defer, so that happens while the
 * runtime's constructor runs.
 */
package measurement;

public final class SessionTracker extends RuntimeComponent {
    public SessionTimer timer;

    public SessionTracker(MeasurementRuntime owner) {
        super(owner);
    }

    @Override
    public void initialize() {
        timer = new SessionTimer((MeasurementRuntime) owner);
    }
}
