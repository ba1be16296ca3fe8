/*
 * Holds just a reference to its controller and keeps no other state.
 */
package measurement;

/**
 * The rules the controller uploads by.
 */
public final class UploadPolicy {
    public final UploadController controller;

    public UploadPolicy(UploadController controller) {
        this.controller = controller;
    }
}
