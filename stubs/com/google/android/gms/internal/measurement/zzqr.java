// Stand-in for a measurement SDK feature switch: zzb() reports zza.
package com.google.android.gms.internal.measurement;

public final class zzqr {
    public static boolean zza = true;

    public static boolean zzb() {
        return zza;
    }
}
