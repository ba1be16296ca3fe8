/*
 * Runs a service call as a Runnable, capturing the connector and the app info at construction.
 */
package measurement;

/**
 * A call on the connected service with an AppInfo, chosen by kind: 4 sends the app info.
 */
public final class AppInfoTask implements Runnable {
    public final ServiceConnector connector;
    public final AppInfo appInfo;
    public final int kind;

    public AppInfoTask(ServiceConnector connector, AppInfo appInfo, int kind) {
        this.connector = connector;
        this.appInfo = appInfo;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 4 is the only kind handled; any other kind throws IllegalStateException when the
        // task runs, not when it is built.
        if (kind != 4) {
            throw new IllegalStateException("Unknown kind: " + kind);
        }
        connector.send(service -> service.setAppInfo(appInfo));
    }
}
