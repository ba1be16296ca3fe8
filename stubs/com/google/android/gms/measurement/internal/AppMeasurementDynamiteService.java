// Stand-in for Google Play services' AppMeasurementDynamiteService (outside code): holds the runtime and hands deferred calls to its worker.
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.zzdb;

import measurement.DispatchRunnable;
import measurement.InterceptorAdapter;
import measurement.MeasurementRuntime;

public class AppMeasurementDynamiteService {
    public MeasurementRuntime a;

    /**
     * Sets the host's event interceptor on the worker (kind 9).
     */
    public static void $r8$lambda$W3cgi1t5N0SU6fYxM9Fsh5qQfPc(AppMeasurementDynamiteService service, zzdb interceptor) {
        service.a.worker.post(new DispatchRunnable(service, new InterceptorAdapter(interceptor), 9));
    }
}
