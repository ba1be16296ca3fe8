/*
 * Gathers helper checks for the runtime: permissions, whether the measurement receiver and service
 * are declared and enabled, whether the app ids changed, and sending a long to a remote receiver.
 * Only getTriggerSupport depends on setup, which the start-up run performs because this component
 * defers.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzcy;

public final class MeasurementUtils extends RuntimeComponent {
    static final String RECEIVER = "com.google.android.gms.measurement.AppMeasurementReceiver";
    static final String SERVICE = "com.google.android.gms.measurement.AppMeasurementService";
    private long triggerSupport;

    public MeasurementUtils(MeasurementRuntime owner) {
        super(owner);
    }

    @Override
    protected boolean defersInitialization() {
        return true;
    }

    @Override
    public void initialize() {
        // 1 on Android R (API 30) or newer, otherwise 0. It stays 0 until the start-up run calls
        // initialize.
        triggerSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 1L : 0L;
    }

    public long getTriggerSupport() {
        return triggerSupport;
    }

    public boolean isDebugApp(String packageName, String debugApp) {
        // Throws NullPointerException if packageName is null; an empty debugApp matches only an
        // empty package name.
        return packageName.equals(debugApp);
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also passes when an IPC caller holds the permission, not
        // only when this app does.
        return ((MeasurementRuntime) owner).context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // A missing declaration counts as not enabled rather than as an error.
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, RECEIVER), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, SERVICE), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A GMP/AdMob switch is a change; nothing stored is none. */
    public boolean hasAppIdChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        boolean hasGmp = !TextUtils.isEmpty(gmpAppId);
        boolean hadGmp = !TextUtils.isEmpty(storedGmpAppId);
        if (hasGmp || hadGmp) {
            // Examples: current GMP id a with stored b gives true. Current a with nothing stored
            // gives true only if a stored AdMob id exists. No current GMP id while one is stored
            // gives true.
            return hasGmp && hadGmp ? !gmpAppId.equals(storedGmpAppId) : hadGmp || !TextUtils.isEmpty(storedAdmobAppId);
        }
        // With no GMP id on either side, only a stored AdMob id that differs from the current one
        // counts. Nothing stored gives false.
        return !TextUtils.isEmpty(storedAdmobAppId) && !storedAdmobAppId.equals(admobAppId);
    }

    public void sendLongResult(zzcy receiver, long value) {
        Bundle result = new Bundle();
        result.putLong("value", value);
        try {
            // The receiver reads the number under the key value; a RemoteException is logged, not
            // thrown.
            receiver.zze(result);
        } catch (RemoteException e) {
            ((MeasurementRuntime) owner).logger.error.logValue(e, "Failed to send the value to the receiver");
        }
    }
}
