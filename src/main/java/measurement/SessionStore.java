/*
 * Holds the upload controller for session records through UploadComponent.
 */
package measurement;

/**
 * The upload side's session records.
 */
public final class SessionStore extends UploadComponent {
    public SessionStore(UploadController controller) {
        super(controller);
    }
}
