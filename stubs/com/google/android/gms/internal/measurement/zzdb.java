// Stand-in for the measurement host's remote event interceptor (outside code): the host hands it in.
package com.google.android.gms.internal.measurement;

public interface zzdb {
}
