/*
 * Keeps the host's zzdb in a public field so other code can reach it through the EventInterceptor
 * type.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzdb;

/**
 * Adapts the remote interceptor that the host hands in to an EventInterceptor.
 */
public final class InterceptorAdapter implements EventInterceptor {
    public final zzdb remote;

    public InterceptorAdapter(zzdb remote) {
        this.remote = remote;
    }
}
