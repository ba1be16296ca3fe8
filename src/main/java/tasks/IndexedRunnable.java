/*
 * Runs one deferred job picked by index; any index other than 23 throws IllegalStateException
 * naming that index.
 */
package tasks;

import measurement.DispatchRunnable;
import measurement.MeasurementRuntime;
import measurement.ServiceCallbacks;
import measurement.ServiceConnector;

/**
 * A deferred job on a captured object, chosen by index: 23 reconnects the service of a kind 12
 * DispatchRunnable.
 */
public final class IndexedRunnable implements Runnable {
    public final Object captured;
    public final int index;

    public IndexedRunnable(Object captured, int index) {
        this.captured = captured;
        this.index = index;
    }

    @Override
    public void run() {
        if (index != 23) {
            throw new IllegalStateException("Unknown index: " + index);
        }
        // captured must be a DispatchRunnable whose argument is a ServiceCallbacks, or a
        // ClassCastException follows. reconnect is only posted, so it runs later on the runtime's
        // worker thread, not on the caller's thread.
        ServiceConnector connector = ((ServiceCallbacks) ((DispatchRunnable) captured).argument).connector;
        ((MeasurementRuntime) connector.owner).worker.post(connector::reconnect);
    }
}
