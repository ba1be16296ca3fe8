/*
 * Startup tests that set manifest meta-data, permissions, components, stored prefs and launch
 * consent through Robolectric, then build a MeasurementRuntime and read its SharedPreferences and
 * "FA" log. start waits until the worker reaches a countdown posted after construction, so startup
 * work queued before it has run by the time the prefs are read. Two tests check ConsentSettings
 * precedence and the DmaConsentSettings format without a runtime.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.measurement.zzdh;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeStartupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle metaData() {
        // The assignment returns the Bundle it installs, so the caller's puts land in the
        // meta-data the runtime reads.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
    }

    /**
     * Grants the network permissions and registers a receiver and a service under the app's
     * package with the names from MeasurementUtils. Tests that skip this get the missing-INTERNET
     * log instead.
     */
    private void allowUpload() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.getPackageName();
        receiver.name = MeasurementUtils.RECEIVER;
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = MeasurementUtils.SERVICE;
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
    }

    /**
     * The launch bundle may be null; the init id 7 is fixed for every test.
     */
    private SharedPreferences start(Bundle launch) throws InterruptedException {
        MeasurementRuntime runtime = new MeasurementRuntime(app, new InitParams("app", new zzdh(7L, "app", launch)));
        CountDownLatch done = new CountDownLatch(1);
        runtime.worker.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return runtime.prefs.getPreferences();
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("FA").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startupStoresIdsStartsSessionAndRegistersReceiver() throws Exception {
        metaData().putString("google_app_id", "1:1:android:a");
        allowUpload();
        SharedPreferences prefs = start(null);
        List<String> logs = logs();
        assertTrue(logs.contains("App measurement initialized, version: 119002"));
        assertFalse(logs.toString().contains("Not all components initialized"));
        assertEquals("1:1:android:a", prefs.getString("gmp_app_id", null));
        assertTrue(prefs.getLong("first_open_time", 0) > 0);
        assertTrue(prefs.getLong("last_session_id", 0) > 0);
        assertTrue(prefs.getBoolean("startup_complete", false));
        assertFalse(prefs.getBoolean("deferred_analytics_collection", true));
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void manifestDefaultsTakePrecedenceOverNothingStored() throws Exception {
        // A lower number wins and ties are allowed: -10 beats 100, 30 matches 30, and 100 loses to
        // 30.
        assertTrue(ConsentSettings.hasPrecedence(-10, 100));
        assertTrue(ConsentSettings.hasPrecedence(30, 30));
        assertFalse(ConsentSettings.hasPrecedence(100, 30));
        metaData().putBoolean("google_analytics_default_allow_analytics_storage", false);
        SharedPreferences prefs = start(null);
        // The default 100 makes the assertion fail if no source was stored.
        assertEquals(-10, prefs.getInt("consent_source", 100));
        assertFalse(new ConsentSettings(ConsentSettings.decode(prefs.getString("consent_settings", null)), 0).isGranted(ConsentType.ANALYTICS_STORAGE));
    }

    @Test
    public void launchBundleAndTcfDataMergeWithoutGmpAppIdAndDiagnosticsRun() throws Exception {
        Bundle launch = new Bundle();
        launch.putString("ad_storage", "granted");
        launch.putString("analytics_storage", "denied");
        // TCF keys are read from the default SharedPreferences. commit writes them synchronously,
        // so they are in place before start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit();
        launch.putString("ad_user_data", "denied");
        launch.putString("ad_personalization", "granted");
        SharedPreferences prefs = start(launch);
        // The TCF data (source 20) denies ad storage over the bundle's and keeps its analytics storage.
        assertEquals(20, prefs.getInt("consent_source", 100));
        ConsentSettings consent = new ConsentSettings(ConsentSettings.decode(prefs.getString("consent_settings", null)), 20);
        assertFalse(consent.isGranted(ConsentType.AD_STORAGE) || consent.isGranted(ConsentType.ANALYTICS_STORAGE));
        // The DMA part keeps source 30 and the bundle's ad_user_data denial, and the bundle's
        // granted ad_personalization turns allowed personalized ads on.
        DmaConsentSettings dma = DmaConsentSettings.parse(prefs.getString("dma_consent_settings", null));
        assertEquals(30, dma.source);
        assertEquals(ConsentStatus.DENIED, dma.statuses.get(ConsentType.AD_USER_DATA));
        assertTrue(prefs.getBoolean("allow_personalized_ads", false));
        List<String> logs = logs();
        // Neither allowUpload nor a google_app_id is set here, so uploads are reported impossible.
        assertTrue(logs.contains("App is missing INTERNET permission"));
        assertTrue(logs.contains("Uploading is not possible. App measurement disabled"));
    }

    @Test
    public void appIdChangeKeepsOnlyMeasurementEnabled() throws Exception {
        metaData().putString("google_app_id", "1:1:android:new");
        allowUpload();
        // These stored values fake an earlier run with another app id, in the prefs file the
        // runtime is expected to read.
        app.getSharedPreferences("measurement.prefs", 0).edit().putString("gmp_app_id", "1:1:android:old")
                .putBoolean("measurement_enabled", false).putLong("first_open_time", 5).putString("app_instance_id", "id").commit();
        SharedPreferences prefs = start(null);
        assertTrue(logs().contains("Rechecking which service to use due to a GMP App Id change"));
        assertFalse(prefs.getBoolean("measurement_enabled", true));
        assertEquals("1:1:android:new", prefs.getString("gmp_app_id", null));
        // Only measurement_enabled survives the id change. first_open_time is written anew, so it
        // must be later than the stored 5.
        assertTrue(prefs.getLong("first_open_time", 0) > 5);
        assertNull(prefs.getString("app_instance_id", null));
    }

    @Test
    public void dmaConsentRoundTripsThroughSerialized() {
        EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
        statuses.put(ConsentType.AD_USER_DATA, ConsentStatus.DENIED);
        statuses.put(ConsentType.AD_STORAGE, ConsentStatus.GRANTED);
        DmaConsentSettings settings = new DmaConsentSettings(statuses, -10, null, null);
        DmaConsentSettings parsed = DmaConsentSettings.parse(settings.serialized);
        assertEquals(-10, parsed.source);
        assertEquals(settings.serialized, parsed.serialized);
        assertEquals(ConsentStatus.DENIED, parsed.statuses.get(ConsentType.AD_USER_DATA));
        assertEquals(ConsentStatus.GRANTED, parsed.statuses.get(ConsentType.AD_STORAGE));
        // Parsing null gives source 100 with every status uninitialized, which every real source
        // outranks.
        DmaConsentSettings none = DmaConsentSettings.parse(null);
        assertEquals(100, none.source);
        assertTrue(none.statuses.values().stream().allMatch(status -> status == ConsentStatus.UNINITIALIZED));
    }
}
