/*
 * Keeps the install time in UploadState's own preferences file.
 */
package measurement;

/**
 * What the upload side keeps across runs: the install time, 0 until recorded.
 */
public final class UploadState extends UploadComponent {
    public LongPreference installTime;

    public UploadState(UploadController controller) {
        super(controller);
    }

    @Override
    public void initialize() {
        // Must run first, because it opens the preferences that the LongPreference reads and
        // writes.
        super.initialize();
        installTime = new LongPreference(preferences, "install_time");
    }
}
