/*
 * Wraps one SharedPreferences key as a nullable Boolean. An absent key reads as null and setting
 * null removes it, so an unset value stays distinct from false.
 */
package measurement;

import android.content.SharedPreferences;

public final class BooleanPreference {
    private final SharedPreferences preferences;
    private final String key;

    BooleanPreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public Boolean get() {
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    /**
     * apply writes to disk in the background, but get sees the new value at once.
     */
    public void set(Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        (value == null ? editor.remove(key) : editor.putBoolean(key, value)).apply();
    }
}
