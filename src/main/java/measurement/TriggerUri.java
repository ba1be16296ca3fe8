/*
 * Immutable value that is passed to MeasurementService.addTriggerUri and never checked here for
 * null or range.
 */
package measurement;

/**
 * A trigger URI reported by the platform, with when and from which source it came.
 */
public final class TriggerUri {
    public final String uri;
    public final long timestamp;
    public final int source;

    public TriggerUri(String uri, long timestamp, int source) {
        this.uri = uri;
        this.timestamp = timestamp;
        this.source = source;
    }
}
