/*
 * Writes messages at one fixed Android log priority under the tag FA, with helpers that append
 * values after a colon.
 */
package measurement;

import android.util.Log;

public final class LogChannel {
    private final int priority;

    LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, "FA", message);
    }

    public void logValue(Object value, String message) {
        log(message + ": " + value);
    }

    /**
     * Example: logValues(1, "x", 2) writes "x: 1, 2".
     */
    public void logValues(Object first, String message, Object second) {
        log(message + ": " + first + ", " + second);
    }
}
