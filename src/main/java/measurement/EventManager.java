/*
 * Keeps the measurement runtime's event-side state: the app instance id, user properties, consent,
 * the collection flag and pending trigger URIs. Consent calls always update the in-memory
 * settings. They persist to SharedPreferences only when asked and when their source takes
 * precedence over the stored one. initialize must run before the trigger methods, because it
 * creates the queue.
 */
package measurement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class EventManager extends RuntimeComponent {
    /**
     * AppIdentity.resetState clears this reference.
     */
    public final AtomicReference<String> appInstanceId = new AtomicReference<>();
    /**
     * Maps each property name to (origin, value).
     */
    public final Map<String, Pair<String, String>> userProperties = new HashMap<>();
    /**
     * Null until applyConsent or initConsent runs.
     */
    public ConsentSettings consent;
    public boolean collecting;
    public EventInterceptor eventInterceptor;
    public final ResetCondition resetCondition = new ResetCondition((MeasurementRuntime) owner);
    public TcfPreferenceListener tcfListener;
    public DelayedAction tcfTask;
    public DelayedAction triggerFetchTask;
    private PriorityQueue<TriggerUri> pendingTriggers;

    public EventManager(MeasurementRuntime owner) {
        super(owner);
    }

    @Override
    public void initialize() {
        // Oldest timestamp first; Long.compare avoids the overflow that subtracting timestamps
        // could cause.
        pendingTriggers = new PriorityQueue<>((first, second) -> Long.compare(first.timestamp, second.timestamp));
    }

    /** The set statuses of settings replace those of the current consent (the stored one at first). */
    public void applyConsent(ConsentSettings settings, boolean override) {
        MeasurementPrefs prefs = ((MeasurementRuntime) owner).prefs;
        // Example: current {ANALYTICS_STORAGE GRANTED, AD_STORAGE DENIED} merged with settings
        // {AD_STORAGE GRANTED} gives both granted, under settings.source.
        EnumMap<ConsentType, ConsentStatus> merged = new EnumMap<>((consent == null ? prefs.getConsentSettings() : consent).statuses);
        settings.statuses.forEach((type, status) -> {
            if (status != ConsentStatus.UNINITIALIZED) {
                merged.put(type, status);
            }
        });
        // The in-memory consent changes even when nothing is persisted below.
        consent = new ConsentSettings(merged, settings.source);
        SharedPreferences preferences = prefs.getPreferences();
        // With nothing stored, the stored source reads as 100, so any source up to 100 is written.
        if (override && ConsentSettings.hasPrecedence(settings.source, preferences.getInt("consent_source", 100))) {
            preferences.edit().putString("consent_settings", consent.encode()).putInt("consent_source", settings.source).apply();
        }
    }

    public void initConsent(ConsentSettings settings) {
        consent = settings;
    }

    public void applyDmaConsent(DmaConsentSettings settings, boolean override) {
        SharedPreferences preferences = ((MeasurementRuntime) owner).prefs.getPreferences();
        // This only persists; unlike applyConsent, nothing in memory changes.
        if (override && ConsentSettings.hasPrecedence(settings.source, DmaConsentSettings.parse(preferences.getString("dma_consent_settings", null)).source)) {
            preferences.edit().putString("dma_consent_settings", settings.serialized).apply();
        }
    }

    public void setUserProperty(String origin, String name, String value, boolean overwrite) {
        // Without overwrite, the first value set for a name stays.
        if (overwrite || !userProperties.containsKey(name)) {
            userProperties.put(name, Pair.create(origin, value));
            // Boolean.valueOf gives true only for "true", ignoring case; any other value, null
            // included, is stored as false.
            if (name.equals("allow_personalized_ads")) {
                ((MeasurementRuntime) owner).prefs.personalizationSetting.set(Boolean.valueOf(value));
            }
        }
    }

    /** Where GDPR applies, ad storage follows TCF purpose 1. */
    public void refreshTcfData() {
        SharedPreferences tcf = ((MeasurementRuntime) owner).prefs.getDefaultPreferences();
        // Only a gdprApplies value of 1 changes consent; a missing value reads as 0.
        if (tcf.getInt("IABTCF_gdprApplies", 0) == 1) {
            Bundle tcfConsent = new Bundle();
            // Purpose 1 is the first character; an empty or missing string gives denied.
            tcfConsent.putString("ad_storage", tcf.getString("IABTCF_PurposeConsents", "").startsWith("1") ? "granted" : "denied");
            // Source 20: after the app's own calls (0, 10), before the launch bundle (30).
            applyConsent(ConsentSettings.fromBundle(20, tcfConsent), true);
        }
    }

    public void startCollection() {
        collecting = true;
    }

    public void setMeasurementEnabled(Boolean enabled, boolean persist) {
        MeasurementRuntime runtime = (MeasurementRuntime) owner;
        if (persist) {
            runtime.prefs.measurementEnabled.set(enabled);
        }
        // A null enabled falls back to the runtime's setting.
        collecting = enabled == null ? runtime.isMeasurementEnabled() : enabled;
    }

    public Collection<TriggerUri> getPendingTriggers() {
        // Returns the live queue, not a copy; it is null before initialize runs.
        return pendingTriggers;
    }

    public void processTriggers() {
        MeasurementRuntime runtime = (MeasurementRuntime) owner;
        ServiceConnector connector = runtime.getServiceConnector();
        // Drains the queue oldest first and sends each trigger as its own enqueued call.
        for (TriggerUri trigger; (trigger = pendingTriggers.poll()) != null; ) {
            // The copy is needed because the lambda can capture only effectively final variables,
            // and trigger is reassigned.
            TriggerUri sent = trigger;
            connector.enqueue(() -> connector.send(service -> service.addTriggerUri(sent)));
            // Timestamps are written per source in ascending order, so each key ends up holding
            // the timestamp of its newest trigger.
            new LongPreference(runtime.prefs.getPreferences(), MeasurementPrefs.TRIGGER_TIMESTAMP + trigger.source).set(trigger.timestamp);
        }
    }
}
