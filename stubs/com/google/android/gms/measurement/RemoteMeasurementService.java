// Stand-in for the remote measurement service that Google Play services hosts on a device (host): a Binder that keeps what the app sends it.
package com.google.android.gms.measurement;

import android.os.Binder;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import measurement.AppInfo;
import measurement.MeasurementService;
import measurement.TriggerUri;

public class RemoteMeasurementService extends Binder implements MeasurementService {
    /**
     * The current screen: "id name className packageName".
     */
    public String screen;
    public String consent;
    public AppInfo appInfo;
    public Bundle defaultParameters;
    public String appInstanceId;
    public final List<TriggerUri> triggerUris = new ArrayList<>();

    @Override
    public void setCurrentScreen(long id, String name, String className, String packageName) {
        screen = id + " " + name + " " + className + " " + packageName;
    }

    @Override
    public void setConsent(String dmaConsent) {
        consent = dmaConsent;
    }

    @Override
    public void setAppInfo(AppInfo info) {
        appInfo = info;
    }

    /**
     * The id is made on the first request and kept.
     */
    @Override
    public String getAppInstanceId() {
        if (appInstanceId == null) {
            appInstanceId = UUID.randomUUID().toString();
        }
        return appInstanceId;
    }

    @Override
    public void setDefaultParameters(Bundle parameters) {
        defaultParameters = parameters;
    }

    @Override
    public void addTriggerUri(TriggerUri trigger) {
        triggerUris.add(trigger);
    }
}
