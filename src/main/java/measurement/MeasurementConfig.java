/*
 * Answers configuration questions from flags, a system property and the app manifest. Every call
 * reads the manifest meta-data fresh through getMetaData, which supplies the consent defaults, the
 * deferred-collection setting and the collection switch that MeasurementRuntime uses. It also
 * works out whether the current process is the one the measurement service is declared to run in.
 */
package measurement;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MeasurementConfig extends component.Component {
    /**
     * Read once, when the object is built; it is empty when the system property is unset.
     */
    public final String debugApp = android.os.SystemProperties.get("debug.firebase.analytics.app", "");
    public ServiceContext serviceContext;

    public MeasurementConfig(MeasurementRuntime owner) {
        super(owner);
    }

    public long getVersion() {
        return 119002L;
    }

    public boolean isEnabled(String appId, Flag<Boolean> flag) {
        return flag.get(appId);
    }

    /** dmaSetting marks DMA keys; they are read alike. */
    public ConsentStatus getConsentSetting(String metaKey, boolean dmaSetting) {
        Boolean value = getManifestFlag(metaKey);
        // An absent key gives UNINITIALIZED, a present true gives GRANTED, and a present false
        // gives DENIED.
        return value == null ? ConsentStatus.UNINITIALIZED : value ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
    }

    public Boolean getManifestFlag(String metaKey) {
        Bundle metaData = getMetaData();
        // Returns null when the key is absent; Bundle.getBoolean yields false for a present value
        // that is not a boolean.
        return metaData.containsKey(metaKey) ? metaData.getBoolean(metaKey) : null;
    }

    public boolean isServiceProcess() {
        Context context = ((MeasurementRuntime) owner).context;
        try {
            String process = context.getPackageManager().getServiceInfo(new ComponentName(context, MeasurementUtils.SERVICE), 0).processName;
            // True only when the service is declared in a process other than the app's main one
            // and the current process is that one. A missing service declaration gives false.
            return !context.getApplicationInfo().processName.equals(process) && Application.getProcessName().equals(process);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isCollectionDeferred() {
        // Only an explicit true defers collection; an absent or false value does not.
        return Boolean.TRUE.equals(getManifestFlag("google_analytics_deferred_collection"));
    }

    Bundle getMetaData() {
        Context context = ((MeasurementRuntime) owner).context;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Never returns null, so callers can call containsKey on the result directly.
            return metaData == null ? Bundle.EMPTY : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }
}
