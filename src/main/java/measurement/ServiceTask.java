/*
 * Runs one chosen call against a connector's service, so the call can be queued as a plain
 * Runnable.
 */
package measurement;

/**
 * A call on the connected service, chosen by kind: 1 sends the current DMA consent.
 */
public final class ServiceTask implements Runnable {
    public final ServiceConnector connector;
    public final int kind;

    public ServiceTask(ServiceConnector connector, int kind) {
        this.connector = connector;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1) {
            // Any other kind fails with an exception when the task runs.
            throw new IllegalStateException("Unknown kind: " + kind);
        }
        // The consent is read when the task runs, not when it is created, and it is null if none
        // is stored.
        String consent = connector.buildAppInfo(false).dmaConsent;
        connector.send(service -> service.setConsent(consent));
    }
}
