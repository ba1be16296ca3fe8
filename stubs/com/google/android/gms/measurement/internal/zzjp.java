// Stand-in for Google Play services' measurement service helper that holds the upload controller (kind 3 reads its a).
package com.google.android.gms.measurement.internal;

import measurement.UploadController;

public final class zzjp {
    public final UploadController a;

    public zzjp(UploadController a) {
        this.a = a;
    }
}
