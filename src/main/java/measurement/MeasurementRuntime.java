/*
 * Builds and owns the measurement components for one app context and holds their shared state. The
 * constructor creates the core components, registers them in a fixed order and posts the start-up
 * work to the worker. Components that defer their setup are only counted at that point, so
 * initializedComponents trails expectedComponents until they are set up. Other components are
 * attached later through public fields and reached through getters that throw
 * IllegalStateException while unset. The runtime also decides whether measurement is enabled and
 * whether uploads are possible.
 */
package measurement;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class MeasurementRuntime implements SchedulerHost {
    public final Context context;
    public final long creationTime = System.currentTimeMillis();
    public final timing.DefaultClock clock = new timing.DefaultClock();
    public final MeasurementConfig config;
    public String customAppId;
    public int expectedComponents;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public final Logger logger;
    public final WorkerThread worker;
    public final MeasurementUtils utils;
    public final MeasurementPrefs prefs;
    public final EventManager eventManager;
    public final SessionTracker sessionTracker;
    public boolean started;
    public StartupComponent startupComponent;
    public LocalDatabase localDatabase;
    public AppIdentity appIdentity;
    public ServiceConnector serviceConnector;
    public UploadEligibility uploadEligibility;

    public MeasurementRuntime(Context context, InitParams params) {
        // Keeps the application context, so the runtime never holds the activity or service
        // context it was given.
        this.context = context.getApplicationContext();
        config = new MeasurementConfig(this);
        logger = new Logger(this);
        worker = new WorkerThread(this);
        utils = new MeasurementUtils(this);
        prefs = new MeasurementPrefs(this);
        eventManager = new EventManager(this);
        sessionTracker = new SessionTracker(this);
        // Logger registers first, so its channels exist before later components run their setup.
        // utils and prefs defer, so they are counted here but not yet initialized.
        for (RuntimeComponent component : new RuntimeComponent[] {logger, worker, utils, prefs, eventManager, sessionTracker}) {
            component.register();
        }
        // The start-up work runs later on the worker, after the constructor has returned.
        worker.post(new DispatchRunnable(this, params, 2));
    }

    public static void checkPresent(RuntimeComponent component) {
        common.CommonUtils.checkState("Component missing", component != null);
    }

    public static void checkInitialized(RuntimeComponent component) {
        checkPresent(component);
        // component.initialized is set only by initializeOnce, after initialize() returns.
        common.CommonUtils.checkState("Component not ready", component.initialized);
    }

    public static void checkPrepared(RuntimeComponent component) {
        checkInitialized(component);
    }

    public static void checkStarted(RuntimeComponent component) {
        checkInitialized(component);
    }

    public AppIdentity getAppIdentity() {
        checkPresent(appIdentity);
        return appIdentity;
    }

    public LocalDatabase getLocalDatabase() {
        checkPresent(localDatabase);
        return localDatabase;
    }

    public ServiceConnector getServiceConnector() {
        checkPresent(serviceConnector);
        return serviceConnector;
    }

    public boolean isUploadPossible() {
        common.CommonUtils.checkState("Runtime not started", started);
        // && binds tighter than ||, so uploads need both permissions plus one of three things: a
        // restricted app, the service process, or the receiver and service both enabled. Throws if
        // started is false.
        return utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (common.PackageWrapper.of(context).isRestrictedApp() || config.isServiceProcess()
                        || MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context));
    }

    public boolean isMeasurementEnabled() {
        Boolean stored = prefs.measurementEnabled.get();
        // A stored preference wins. Otherwise only an explicit manifest false disables
        // measurement, so having no setting at all means enabled.
        return stored != null ? stored : !Boolean.FALSE.equals(config.getManifestFlag("firebase_analytics_collection_enabled"));
    }

    @Override
    public void prepare() {
        // Throws unless the worker is present and initialized.
        checkInitialized(worker);
    }

    @Override
    public WorkerThread getScheduler() {
        return worker;
    }
}
