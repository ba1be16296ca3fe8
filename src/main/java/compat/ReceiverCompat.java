/*
 * Registers a broadcast receiver and returns the matching sticky intent or null. The flags are
 * passed only on Android 13 (API 33) and later; on older versions they are dropped and the
 * two-argument call is used.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? context.registerReceiver(receiver, filter, flags) : context.registerReceiver(receiver, filter);
    }
}
