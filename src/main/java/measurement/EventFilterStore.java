/*
 * Ties the event filter store to its upload controller; it adds no members.
 */
package measurement;

/**
 * The event filters that decide which events are uploaded.
 */
public final class EventFilterStore extends UploadComponent {
    public EventFilterStore(UploadController controller) {
        super(controller);
    }
}
