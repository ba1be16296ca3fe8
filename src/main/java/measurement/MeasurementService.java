/*
 * Defines the remote calls the app makes on the measurement service. Each call may throw
 * RemoteException, which ServiceConnector.send logs instead of passing on.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The calls that the remote measurement service takes from the app.
 */
public interface MeasurementService {
    void setCurrentScreen(long id, String name, String className, String packageName) throws RemoteException;

    /**
     * Takes the app's DMA consent (DmaConsentSettings.serialized).
     */
    void setConsent(String dmaConsent) throws RemoteException;

    void setAppInfo(AppInfo appInfo) throws RemoteException;

    /**
     * ServiceConnector.fetchInto stores this reply in an AtomicReference.
     */
    String getAppInstanceId() throws RemoteException;

    void setDefaultParameters(Bundle parameters) throws RemoteException;

    void addTriggerUri(TriggerUri trigger) throws RemoteException;
}
