/*
 * Runs one of two event manager actions when its delayed task fires.
 */
package measurement;

/**
 * A delayed event manager action: 0 fetches and processes the trigger URIs, 2 refreshes the TCF
 * data.
 */
public final class DelayedAction extends DelayedTask {
    public final EventManager eventManager;
    public final int action;

    public DelayedAction(EventManager eventManager, MeasurementRuntime host, int action) {
        // The runtime serves as the task's scheduler host.
        super(host);
        this.eventManager = eventManager;
        this.action = action;
    }

    @Override
    public void execute() {
        switch (action) {
            case 0:
                eventManager.processTriggers();
                return;
            case 2:
                eventManager.refreshTcfData();
                return;
            // Any other action throws IllegalStateException only when the task fires, on the
            // thread that runs it.
            default:
                throw new IllegalStateException("Unknown action: " + action);
        }
    }
}
