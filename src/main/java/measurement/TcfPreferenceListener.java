/*
 * Watches a SharedPreferences file and asks the event manager's TCF task to run at once whenever
 * an IABTCF_ key changes.
 */
package measurement;

import android.content.SharedPreferences;

public final class TcfPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final EventManager eventManager;

    public TcfPreferenceListener(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A null key is skipped, and keys without the prefix are ignored.
        if (key != null && key.startsWith("IABTCF_")) {
            eventManager.tcfTask.schedule(0L);
        }
    }
}
