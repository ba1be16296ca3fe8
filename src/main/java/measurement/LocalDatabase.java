/*
 * Manages one private database file by name: setup creates it if needed, and reset removes it.
 */
package measurement;

import android.content.Context;

/** Store for messages the service did not take. */
public final class LocalDatabase extends RuntimeComponent {
    static final String NAME = "measurement_local.db";

    public LocalDatabase(MeasurementRuntime owner) {
        super(owner);
    }

    /**
     * Opening and closing at once only makes sure the file exists, so no open handle is kept.
     */
    @Override
    public void initialize() {
        ((MeasurementRuntime) owner).context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null).close();
    }

    /**
     * deleteDatabase also removes the file's journal, and nothing here creates the file again
     * afterward.
     */
    public void reset() {
        ((MeasurementRuntime) owner).context.deleteDatabase(NAME);
    }
}
