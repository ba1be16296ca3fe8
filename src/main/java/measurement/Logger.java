/*
 * Creates six log channels during setup. Logger does not defer, so register() fills them while the
 * runtime's constructor runs.
 */
package measurement;

import android.util.Log;

public final class Logger extends RuntimeComponent {
    public LogChannel verbose, debug, info, notice, warning, error;

    public Logger(MeasurementRuntime owner) {
        super(owner);
    }

    @Override
    public void initialize() {
        verbose = new LogChannel(Log.VERBOSE);
        debug = new LogChannel(Log.DEBUG);
        info = new LogChannel(Log.INFO);
        // notice uses INFO priority, the same as info, so the two look alike in the log.
        notice = new LogChannel(Log.INFO);
        warning = new LogChannel(Log.WARN);
        error = new LogChannel(Log.ERROR);
    }
}
