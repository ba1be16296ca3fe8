/*
 * Ties upload timing to its controller through UploadComponent's constructor.
 */
package measurement;

/**
 * When uploads are due.
 */
public final class ScheduleHelper extends UploadComponent {
    public ScheduleHelper(UploadController controller) {
        super(controller);
    }
}
