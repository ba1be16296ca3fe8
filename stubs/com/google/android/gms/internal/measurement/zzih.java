// Stand-in for the measurement SDK's client upload status.
package com.google.android.gms.internal.measurement;

public enum zzih {
    CLIENT_UPLOAD_ELIGIBLE,
    MISSING_JOB_SERVICE
}
