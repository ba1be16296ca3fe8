/*
 * Validates logged events and passes them to a sink the app supplies, reordering the arguments to
 * origin, name and params.
 */
package measurement;

import android.os.Bundle;

/**
 * Checks each event and hands it to the sink the app gives.
 */
public class AnalyticsImpl implements Analytics {
    /**
     * Receives each logged event.
     */
    public interface Sink {
        void onEvent(String origin, String name, Bundle params);
    }

    public final Sink sink;

    public AnalyticsImpl(Sink sink) {
        this.sink = sink;
    }

    public void logEvent(Bundle params, String origin, String name) {
        // A null or empty origin or name throws IllegalArgumentException and the sink sees
        // nothing; params is passed through unchecked, null included.
        if (origin == null || origin.isEmpty() || name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Event origin and name must not be empty");
        }
        sink.onEvent(origin, name, params);
    }
}
