/*
 * Gives typed access to the runtime's private file "measurement.prefs". The wrapper fields and
 * cachedPreferences stay null until initialize runs. This component defers its setup, so the
 * start-up run calls initialize itself, and nothing here may be read before then. Besides the
 * wrappers it reads consent settings and stored trigger timestamps, and applies the session idle
 * rule that SessionTimer uses.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MeasurementPrefs extends RuntimeComponent {
    /**
     * Prefix of keys whose suffix is an integer id and whose value is a long; getTriggerTimestamps
     * parses them back.
     */
    static final String TRIGGER_TIMESTAMP = "trigger_timestamp_";
    public SharedPreferences cachedPreferences;
    public LongPreference firstOpen, lastSessionId, lastActivity, pendingValueDue;
    public prefstore.StringPreference appInstanceId, featureRollouts, pendingValue;
    public BooleanPreference measurementEnabled, personalizationSetting, startupComplete;
    public BundlePreference defaultParameters;

    public MeasurementPrefs(MeasurementRuntime owner) {
        super(owner);
    }

    @Override
    protected boolean defersInitialization() {
        return true;
    }

    @Override
    public void initialize() {
        SharedPreferences preferences = ((MeasurementRuntime) owner).context.getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE);
        firstOpen = new LongPreference(preferences, "first_open_time");
        lastSessionId = new LongPreference(preferences, "last_session_id");
        lastActivity = new LongPreference(preferences, "last_activity_time");
        appInstanceId = new prefstore.StringPreference(preferences, "app_instance_id");
        featureRollouts = new prefstore.StringPreference(preferences, "feature_rollouts");
        pendingValue = new prefstore.StringPreference(preferences, "pending_value");
        pendingValueDue = new LongPreference(preferences, "pending_value_due");
        measurementEnabled = new BooleanPreference(preferences, "measurement_enabled");
        personalizationSetting = new BooleanPreference(preferences, "allow_personalized_ads");
        startupComplete = new BooleanPreference(preferences, "startup_complete");
        defaultParameters = new BundlePreference(preferences, "default_event_parameters");
        // Assigned last, after every wrapper, and it is the same SharedPreferences instance the
        // wrappers use.
        cachedPreferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return cachedPreferences;
    }

    public SharedPreferences getDefaultPreferences() {
        // Unlike the other members, this reads the app's default preference file, not
        // measurement.prefs.
        return PreferenceManager.getDefaultSharedPreferences(((MeasurementRuntime) owner).context);
    }

    public ConsentSettings getConsentSettings() {
        String digits = cachedPreferences.getString("consent_settings", null);
        // A missing consent source reads as 100; the stored digit string, which may be null, goes
        // to ConsentSettings.decode unchanged.
        return new ConsentSettings(ConsentSettings.decode(digits), cachedPreferences.getInt("consent_source", 100));
    }

    public void setDeferredCollection(boolean deferred) {
        cachedPreferences.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    public SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        // Scans every stored entry, so the cost grows with the whole file, not only with the
        // timestamps.
        for (Map.Entry<String, ?> entry : cachedPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(TRIGGER_TIMESTAMP)) {
                // Example: key trigger_timestamp_3 holding 1500L becomes entry 3 → 1500. Each
                // matching key's suffix must parse as an int and its value must be a Long, or this
                // throws.
                timestamps.put(Integer.parseInt(key.substring(TRIGGER_TIMESTAMP.length())), (Long) entry.getValue());
            }
        }
        return timestamps;
    }

    public boolean isSessionExpired(long nowMs) {
        // Strictly more than 30 minutes idle counts as expired. Example: now 5,000,000 and last
        // activity 3,000,000 differ by 2,000,000, which is more than 1,800,000. An unset last
        // activity reads 0, so any now above 1,800,000 is expired.
        return nowMs - lastActivity.get() > TimeUnit.MINUTES.toMillis(30);
    }
}
