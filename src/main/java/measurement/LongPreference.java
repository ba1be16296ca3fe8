/*
 * Wraps one long value stored under a fixed key in a SharedPreferences file.
 */
package measurement;

import android.content.SharedPreferences;

public final class LongPreference {
    private final SharedPreferences preferences;
    private final String key;

    public LongPreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long get() {
        // A key that was never set reads as 0.
        return preferences.getLong(key, 0L);
    }

    public void set(long value) {
        // apply() updates the in-memory copy at once and writes to disk in the background.
        preferences.edit().putLong(key, value).apply();
    }
}
