/*
 * Turns two measurement broadcasts into work. "Triggers available" schedules a DelayedAction on
 * the event manager at once. "Batches available" schedules the upload job after the configured
 * client upload delay.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import measurement.DelayedAction;
import measurement.Flags;
import measurement.MeasurementRuntime;

public final class AppReceiver extends BroadcastReceiver {
    private final MeasurementRuntime runtime;

    public AppReceiver(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getAction can return null; putting the constant first in equals lets a null action fall
        // through and do nothing.
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(action)) {
            new DelayedAction(runtime.eventManager, runtime, 0).schedule(0L);
        } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(action)) {
            runtime.uploadEligibility.scheduleUpload(Flags.CLIENT_UPLOAD_DELAY.get(null));
        }
    }
}
