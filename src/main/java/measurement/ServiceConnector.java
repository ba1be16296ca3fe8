/*
 * Keeps the binding state that connect, disconnect and the callbacks share. bound means a
 * bindService call succeeded, and service is set only once ServiceCallbacks reports the connection
 * on the worker. Typed calls go through send, which hands a ServiceCall the current service and
 * logs remote failures. Helpers wrap such calls in enqueue so they wait for a connection.
 * Disconnecting keeps queued tasks unless handleDisconnect clears them as well.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The runtime's link to the measurement service, used on the worker. A task given to enqueue runs
 * at once while the service is connected; otherwise it waits in the queue, the service is bound,
 * and the queue runs once the service is connected.
 */
public final class ServiceConnector extends RuntimeComponent {
    /**
     * A plain ArrayList with no locking; its tasks run in the order they were added once a
     * connection arrives.
     */
    public final List<Runnable> queue = new ArrayList<>();
    /**
     * The connection used for every binding.
     */
    public ServiceCallbacks callbacks;
    public MeasurementService service;
    public boolean bound;
    public long lastSuccessTime;
    public ScheduledExecutorService retryExecutor;

    public ServiceConnector(MeasurementRuntime owner) {
        super(owner);
    }

    /**
     * A call on the connected service.
     */
    public interface ServiceCall {
        void send(MeasurementService service) throws RemoteException;
    }

    @Override
    public void initialize() {
        // Created once during setup, because unbindService must receive the same connection object
        // that was bound.
        callbacks = new ServiceCallbacks(this);
    }

    /**
     * The app's measurement service is connected, or it is declared and enabled.
     */
    public boolean isServiceReachable() {
        // Only checks that the service is declared and enabled, not that a binding would succeed.
        return service != null || MeasurementUtils.isServiceEnabled(((MeasurementRuntime) owner).context);
    }

    /**
     * A connected service takes consent directly; until then it goes with the app info.
     */
    public boolean canSendConsentDirectly() {
        return service != null;
    }

    public void enqueue(Runnable task) {
        if (service != null) {
            // Runs synchronously on the caller's thread.
            task.run();
            return;
        }
        queue.add(task);
        // connect() does nothing while a binding is held, so many queued tasks share one bind.
        connect();
    }

    /**
     * Binds the app's measurement service unless a binding is held.
     */
    void connect() {
        MeasurementRuntime runtime = (MeasurementRuntime) owner;
        if (!bound) {
            // If bindService returns false, bound stays false, so the next enqueue tries to bind
            // again.
            bound = runtime.context.bindService(new Intent().setClassName(runtime.context, MeasurementUtils.SERVICE), callbacks, Context.BIND_AUTO_CREATE);
            if (!bound) {
                runtime.logger.error.log("Unable to bind the measurement service");
            }
        }
    }

    public void onConnected(MeasurementService service) {
        this.service = service;
        // service is set before the drain, so a task that enqueues more work runs that work inline
        // instead of queuing it behind itself. remove(0) keeps first-in, first-out order.
        while (!queue.isEmpty()) {
            queue.remove(0).run();
        }
    }

    public void disconnect() {
        if (bound) {
            ((MeasurementRuntime) owner).context.unbindService(callbacks);
        }
        bound = false;
        // Queued tasks survive this and run after the next connection.
        service = null;
    }

    /**
     * Drops the tasks that wait for the service.
     */
    public void resetConnection() {
        queue.clear();
    }

    public void reconnect() {
        // Clearing bound first makes connect() issue a fresh bindService.
        disconnect();
        connect();
    }

    /**
     * After a connection error that is not retried.
     */
    public void handleDisconnect() {
        disconnect();
        resetConnection();
    }

    /**
     * Static, so a dispatched task can call it with the connector. It logs the name and rebinds,
     * keeping the queued tasks.
     */
    public static void onServiceDisconnected(ServiceConnector connector, ComponentName name) {
        ((MeasurementRuntime) connector.owner).logger.verbose.logValue(name, "Disconnected from service");
        connector.reconnect();
    }

    public void recordSuccess() {
        // Wall-clock milliseconds, so changes to the device clock move it.
        lastSuccessTime = System.currentTimeMillis();
    }

    /**
     * The app's ids and, unless withoutConsent, its stored DMA consent.
     */
    public AppInfo buildAppInfo(boolean withoutConsent) {
        MeasurementRuntime runtime = (MeasurementRuntime) owner;
        AppIdentity identity = runtime.getAppIdentity();
        // null when withoutConsent is true or nothing is stored under dma_consent_settings.
        String consent = withoutConsent ? null : runtime.prefs.getPreferences().getString("dma_consent_settings", null);
        // getAppIdentity throws IllegalStateException if no AppIdentity has been attached.
        return new AppInfo(identity.getPackageName(), identity.getGmpAppId(), consent);
    }

    public void fetchInto(AtomicReference<String> reply) {
        // The reply is set only when the service answers, so it stays unchanged until a connection
        // exists. The lambda's parameter shadows the field, but send passes the field's value
        // anyway.
        enqueue(() -> send(service -> reply.set(service.getAppInstanceId())));
    }

    public void sendDefaultParameters(Bundle parameters) {
        enqueue(() -> send(service -> service.setDefaultParameters(parameters)));
    }

    public void send(ServiceCall call) {
        try {
            // Passes the field's current value. Only RemoteException is caught, so other
            // exceptions reach the caller.
            call.send(service);
        } catch (RemoteException e) {
            ((MeasurementRuntime) owner).logger.error.logValue(e, "Failed to send to the service");
        }
    }
}
