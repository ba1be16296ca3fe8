/*
 * Turns binder callbacks into tasks on the runtime's worker, so the connector's state changes only
 * there.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connector's binding; it hands each event to the worker. A dead binding is the retryable
 * error 7777.
 */
public final class ServiceCallbacks implements ServiceConnection {
    public final ServiceConnector connector;

    public ServiceCallbacks(ServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must implement MeasurementService, or the cast throws when the task runs on
        // the worker.
        worker().post(() -> connector.onConnected((MeasurementService) binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        worker().post(new DispatchRunnable(this, name, 11));
    }

    @Override
    public void onBindingDied(ComponentName name) {
        worker().post(new DispatchRunnable(this, new connection.ConnectionError(7777), 12));
    }

    private WorkerThread worker() {
        // Reaches the worker through the connector's owner, so the connector must belong to a
        // MeasurementRuntime.
        return ((MeasurementRuntime) connector.owner).worker;
    }
}
