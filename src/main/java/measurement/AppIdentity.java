/*
 * Keeps the app's identity for the measurement runtime. The origin and init id are fixed at
 * construction. The GMP and AdMob app ids are read from the manifest metadata when initialize
 * runs.
 */
package measurement;

import android.os.Bundle;

public final class AppIdentity extends RuntimeComponent {
    public final String origin;
    public final long initId;
    public String trackedId;
    private String gmpAppId;
    private String admobAppId;

    public AppIdentity(MeasurementRuntime owner, String origin, long initId) {
        super(owner);
        this.origin = origin;
        this.initId = initId;
    }

    @Override
    protected boolean defersInitialization() {
        return true;
    }

    @Override
    public void initialize() {
        // owner must be a MeasurementRuntime or this cast throws; until initialize runs, both ids
        // are null.
        Bundle metaData = ((MeasurementRuntime) owner).config.getMetaData();
        // A missing key gives the empty string, not null.
        gmpAppId = metaData.getString("google_app_id", "");
        admobAppId = metaData.getString("com.google.android.gms.ads.APPLICATION_ID", "");
    }

    public String getPackageName() {
        return ((MeasurementRuntime) owner).context.getPackageName();
    }

    public String getGmpAppId() {
        return gmpAppId;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public void resetState() {
        MeasurementRuntime runtime = (MeasurementRuntime) owner;
        // The stored id and the event manager's in-memory copy are cleared together, so neither
        // outlives the reset.
        runtime.prefs.appInstanceId.set(null);
        runtime.eventManager.appInstanceId.set(null);
    }
}
