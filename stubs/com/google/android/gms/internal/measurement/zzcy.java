// Stand-in for the measurement host's result receiver (outside code): the host hands it in and reads the Bundle it is given.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzcy {
    void zze(Bundle result) throws RemoteException;
}
