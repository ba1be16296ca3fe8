/*
 * Wraps one string key of a SharedPreferences file; get returns null while the key is unset.
 */
package prefstore;

import android.content.SharedPreferences;

public final class StringPreference {
    private final SharedPreferences preferences;
    private final String key;

    public StringPreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String get() {
        return preferences.getString(key, null);
    }

    public void set(String value) {
        // apply writes to disk in the background, and putting null removes the key.
        preferences.edit().putString(key, value).apply();
    }
}
