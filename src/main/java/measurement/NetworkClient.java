/*
 * Only stores the UploadController it belongs to, and that reference is fixed at construction.
 */
package measurement;

/**
 * The controller's HTTP client for uploads.
 */
public final class NetworkClient {
    public final UploadController controller;

    public NetworkClient(UploadController controller) {
        this.controller = controller;
    }
}
