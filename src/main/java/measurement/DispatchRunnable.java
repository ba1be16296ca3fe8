/*
 * Packs many unrelated deferred operations into one Runnable. The int kind picks a branch in run,
 * and the two object slots, payload and argument, carry that branch's inputs, cast to whatever
 * types the branch expects. Most branches work on a measurement runtime, event manager, service
 * connector or upload controller, and check they are on the worker thread before touching shared
 * state. Kind 2 runs the full startup of the measurement runtime, and kind 15 does the same for
 * the upload controller. Any kind outside 0 to 19 acts as a batch loop that drains a serial
 * dispatcher's queue, reusing payload to hold the task in hand.
 */
package measurement;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.internal.measurement.zzcy;
import com.google.android.gms.internal.measurement.zzdb;
import com.google.android.gms.internal.measurement.zzdh;
import com.google.android.gms.internal.measurement.zzih;
import com.google.android.gms.internal.measurement.zzqr;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzjp;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run and in toString. It is fixed at construction, and the controller
     * constructor always sets it to 14.
     */
    public final int kind;
    /**
     * Input of the chosen branch. It is not final because the default branch overwrites it with
     * each task it polls, so an instance carries its current task across a re-dispatch.
     */
    public Object payload;
    /**
     * Second input of the chosen branch; its type depends on kind, for example the serial
     * dispatcher in the default branch or the result callback for kind 16.
     */
    public final Object argument;

    /**
     * Takes argument before payload, the reverse of the four-parameter constructor, so callers
     * must pass values in the order the chosen branch casts them to.
     */
    public DispatchRunnable(Object argument, Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Payload comes first here, the reverse of the three-parameter constructor; both store the
     * same three fields.
     */
    public DispatchRunnable(Object payload, Object argument, int kind, int unused) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Builds a kind 14 task that appends task to the controller's pending list and then runs that
     * list.
     */
    public DispatchRunnable(UploadController controller, Runnable task) {
        this.kind = 14;
        this.payload = controller;
        this.argument = task;
    }

    @Override
    public final void run() {
        // Counts the tasks run in the default branch; no other branch reads it.
        int count = 0;
        switch (this.kind) {
            case 0: {
                SchedulerHost host = (SchedulerHost) this.payload;
                // The host is prepared before the thread check, so this happens even when the work
                // is reposted.
                host.prepare();
                // This work must not run on the main thread. The same instance is posted to the
                // host's scheduler and re-enters this branch there.
                if (threads.ThreadChecker.isMainThread()) {
                    host.getScheduler().post(this);
                    return;
                }
                DelayedTask task = (DelayedTask) this.argument;
                // scheduledAt is read and then zeroed before execute, so each scheduling fires at
                // most once. A repeat run, or a task whose scheduledAt is already 0, finds 0 and
                // does nothing.
                boolean pending = task.scheduledAt != 0L;
                task.scheduledAt = 0L;
                if (pending) {
                    task.execute();
                }
                return;
            }
            case 1:
                AppMeasurementDynamiteService.$r8$lambda$W3cgi1t5N0SU6fYxM9Fsh5qQfPc((AppMeasurementDynamiteService) this.payload, (zzdb) this.argument);
                return;
            case 2: {
                // Starts the measurement runtime on its worker thread. Later steps use the
                // components created here, so the order of creation, registration and
                // initialization below matters.
                MeasurementRuntime runtime = (MeasurementRuntime) this.argument;
                InitParams params = (InitParams) this.payload;
                WorkerThread worker = runtime.worker;
                MeasurementRuntime.checkInitialized(worker);
                worker.checkOnWorkerThread();
                MeasurementConfig config = runtime.config;
                StartupComponent startupComponent = new StartupComponent(runtime);
                startupComponent.attach();
                runtime.startupComponent = startupComponent;
                zzdh initData = params.initData;
                // The id passed to AppIdentity is the init data's value when it is present, and 0
                // when initData is null.
                long initId = initData == null ? 0L : initData.zza;
                AppIdentity appIdentity = new AppIdentity(runtime, params.origin, initId);
                appIdentity.register();
                runtime.appIdentity = appIdentity;
                LocalDatabase localDatabase = new LocalDatabase(runtime);
                localDatabase.register();
                runtime.localDatabase = localDatabase;
                ServiceConnector serviceConnector = new ServiceConnector(runtime);
                serviceConnector.register();
                runtime.serviceConnector = serviceConnector;
                MeasurementUtils utils = runtime.utils;
                // The four initialize blocks below all follow one rule. Each throws if already
                // initialized, then initializes, bumps the owner's shared initializedComponents
                // counter and sets its flag. A second startup therefore fails fast, and the
                // counter can be compared with expectedComponents further down.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.initialize();
                ((MeasurementRuntime) utils.owner).initializedComponents.incrementAndGet();
                utils.initialized = true;
                MeasurementPrefs store = runtime.prefs;
                if (store.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                store.initialize();
                ((MeasurementRuntime) store.owner).initializedComponents.incrementAndGet();
                store.initialized = true;
                AppIdentity registeredIdentity = runtime.appIdentity;
                if (registeredIdentity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                registeredIdentity.initialize();
                ((MeasurementRuntime) registeredIdentity.owner).initializedComponents.incrementAndGet();
                registeredIdentity.initialized = true;
                // Upload eligibility is created, registered and initialized only here, after
                // identity. Its status is read below to decide on the receiver and the upload.
                UploadEligibility uploadEligibility = new UploadEligibility(runtime);
                uploadEligibility.register();
                runtime.uploadEligibility = uploadEligibility;
                if (uploadEligibility.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                uploadEligibility.initialize();
                ((MeasurementRuntime) uploadEligibility.owner).initializedComponents.incrementAndGet();
                uploadEligibility.initialized = true;
                Logger logger = runtime.logger;
                MeasurementRuntime.checkInitialized(logger);
                Long version = config.getVersion();
                LogChannel info = logger.info;
                info.logValue(version, "App measurement initialized, version");
                MeasurementRuntime.checkInitialized(logger);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String packageName = appIdentity.getPackageName();
                // The debug-mode hints are logged only when no custom app id is set.
                if (TextUtils.isEmpty(runtime.customAppId)) {
                    if (utils.isDebugApp(packageName, config.debugApp)) {
                        MeasurementRuntime.checkInitialized(logger);
                        info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        MeasurementRuntime.checkInitialized(logger);
                        info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(String.valueOf(packageName)));
                    }
                }
                MeasurementRuntime.checkInitialized(logger);
                logger.debug.log("Debug-level message logging enabled");
                int expectedCount = runtime.expectedComponents;
                AtomicInteger initializedCount = runtime.initializedComponents;
                // A mismatch is only logged as an error, and startup still goes on. For example,
                // expected 6 with 5 counted logs both numbers and continues.
                if (expectedCount != initializedCount.get()) {
                    MeasurementRuntime.checkInitialized(logger);
                    Integer expectedValue = Integer.valueOf(runtime.expectedComponents);
                    Integer actualValue = Integer.valueOf(initializedCount.get());
                    logger.error.logValues(expectedValue, "Not all components initialized", actualValue);
                }
                // started is set after the component check whatever its result. The worker thread
                // is then checked again for the steps that follow.
                runtime.started = true;
                WorkerThread startedWorker = runtime.worker;
                MeasurementRuntime.checkInitialized(startedWorker);
                startedWorker.checkOnWorkerThread();
                Flag clientUploadFlag = Flags.CLIENT_UPLOAD;
                boolean uploadEligible;
                // Upload is eligible only when the client upload flag is on and the status equals
                // the client-upload-eligible value. Any other status, or the flag being off,
                // leaves it false.
                if (config.isEnabled(null, clientUploadFlag)) {
                    MeasurementRuntime.checkPresent(runtime.uploadEligibility);
                    if (runtime.uploadEligibility.getUploadStatus() == zzih.CLIENT_UPLOAD_ELIGIBLE) {
                        uploadEligible = true;
                    } else {
                        uploadEligible = false;
                    }
                } else {
                    uploadEligible = false;
                }
                zzqr.zzb();
                receiverSetup: {
                    // The receiver is registered when trigger URIs are enabled and supported, or
                    // when upload is eligible. Taking the trigger path keeps uploadEligible as
                    // computed, so the upload is scheduled below only if it was eligible.
                    registerReceiver: {
                        if (config.isEnabled(null, Flags.TRIGGER_URIS)) {
                            utils.checkOnWorkerThread();
                            if (utils.getTriggerSupport() == 1L) {
                                break registerReceiver;
                            }
                        }
                        if (!uploadEligible) {
                            break receiverSetup;
                        }
                    }
                    utils.checkOnWorkerThread();
                    // The filter always gets the triggers action. The batches action is added only
                    // when client upload is enabled, checked again through the utils owner's
                    // config.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    MeasurementRuntime utilsOwner = (MeasurementRuntime) utils.owner;
                    if (utilsOwner.config.isEnabled(null, clientUploadFlag)) {
                        intentFilter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                    }
                    receiver.AppReceiver appReceiver = new receiver.AppReceiver(utilsOwner);
                    // Registered as exported, so the receiver accepts broadcasts from outside the
                    // app.
                    compat.ReceiverCompat.registerReceiver(utilsOwner.context, appReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                    Logger receiverLogger = utilsOwner.logger;
                    MeasurementRuntime.checkInitialized(receiverLogger);
                    receiverLogger.debug.log("Registered app receiver");
                    // Scheduling happens only on the eligible path, even when the receiver was
                    // registered for trigger URIs alone. The delay comes from the client upload
                    // delay flag.
                    if (uploadEligible) {
                        MeasurementRuntime.checkPresent(runtime.uploadEligibility);
                        runtime.uploadEligibility.scheduleUpload((Long) Flags.CLIENT_UPLOAD_DELAY.get(null));
                    }
                }
                // Consent starts as the stored settings. An override resolved below from config
                // defaults or the launch bundle may replace it.
                ConsentSettings consentSettings = store.getConsentSettings();
                ConsentStatus adStorageDefault = config.getConsentSetting("google_analytics_default_allow_ad_storage", false);
                ConsentStatus analyticsStorageDefault = config.getConsentSetting("google_analytics_default_allow_analytics_storage", false);
                ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
                zzdh launchData = params.initData;
                EventManager eventManager = runtime.eventManager;
                ConsentSettings overrideSettings;
                // Config defaults win when ad storage or analytics storage is set and source -10
                // has precedence over the stored consent source. The stored source reads as 100
                // when none is stored.
                if ((adStorageDefault != uninitialized || analyticsStorageDefault != uninitialized) && ConsentSettings.hasPrecedence(-10, store.getPreferences().getInt("consent_source", 100))) {
                    EnumMap statuses = new EnumMap<>(ConsentType.class);
                    statuses.put(ConsentType.AD_STORAGE, adStorageDefault);
                    statuses.put(ConsentType.ANALYTICS_STORAGE, analyticsStorageDefault);
                    overrideSettings = new ConsentSettings(statuses, -10);
                } else {
                    resolved: {
                        noOverride: {
                            // With a gmp app id and a stored source of 0, 30, 10 or 40, an empty
                            // -10 settings object is passed to the event manager without the
                            // override flag. No override is kept.
                            if (!TextUtils.isEmpty(runtime.getAppIdentity().getGmpAppId())) {
                                int source = consentSettings.source;
                                if (source == 0 || source == 30 || source == 10 || source == 40) {
                                    MeasurementRuntime.checkPrepared(eventManager);
                                    eventManager.applyConsent(new ConsentSettings(-10), false);
                                    break noOverride;
                                }
                            }
                            // Without a gmp app id, with the ignore flag off and launch data
                            // carrying a bundle, consent from the bundle at source 30 is tried if
                            // 30 has precedence over the stored source.
                            if (!config.isEnabled(null, Flags.IGNORE_ADMOB_APP_ID) && TextUtils.isEmpty(runtime.getAppIdentity().getGmpAppId()) && launchData != null) {
                                Bundle bundle = launchData.zzg;
                                if (bundle != null && ConsentSettings.hasPrecedence(30, store.getPreferences().getInt("consent_source", 100))) {
                                    overrideSettings = ConsentSettings.fromBundle(30, bundle);
                                    Iterator iterator = overrideSettings.statuses.values().iterator();
                                    // Only use the bundle's settings if at least one status is set
                                    do {
                                        if (!iterator.hasNext()) {
                                            break noOverride;
                                        }
                                    } while ((ConsentStatus) iterator.next() == uninitialized);
                                    // Reached only after finding a status other than
                                    // UNINITIALIZED. For example, ad storage granted with
                                    // analytics storage uninitialized keeps the bundle settings,
                                    // while all uninitialized falls through to null.
                                    break resolved;
                                }
                            }
                        }
                        // Every path that breaks out of noOverride lands here, so no override is
                        // applied.
                        overrideSettings = null;
                    }
                }
                // An override is applied with true and then becomes the settings passed to
                // initConsent; otherwise initConsent gets the stored settings.
                if (overrideSettings != null) {
                    MeasurementRuntime.checkPrepared(eventManager);
                    eventManager.applyConsent(overrideSettings, true);
                    consentSettings = overrideSettings;
                }
                MeasurementRuntime.checkPrepared(eventManager);
                eventManager.initConsent(consentSettings);
                store.checkOnWorkerThread();
                // The stored DMA source decides below whether config or bundle values may replace
                // the DMA settings.
                int dmaSource = DmaConsentSettings.parse(store.getPreferences().getString("dma_consent_settings", null)).source;
                ConsentStatus adPersonalizationDefault = config.getConsentSetting("google_analytics_default_allow_ad_personalization_signals", true);
                // The ad personalization default is only logged here, never applied.
                if (adPersonalizationDefault != uninitialized) {
                    MeasurementRuntime.checkInitialized(logger);
                    logger.verbose.logValue(adPersonalizationDefault, "Default ad personalization consent from Manifest");
                }
                ConsentStatus adUserDataDefault = config.getConsentSetting("google_analytics_default_allow_ad_user_data", true);
                // There are three exclusive DMA paths. A config ad user data default with
                // precedence wins. Otherwise, with a gmp app id and stored DMA source 0 or 30, an
                // empty -10 DMA setting is applied. Failing both, the launch bundle may supply DMA
                // consent and the personalized ads property.
                if (adUserDataDefault != uninitialized && ConsentSettings.hasPrecedence(-10, dmaSource)) {
                    MeasurementRuntime.checkPrepared(eventManager);
                    EnumMap statuses = new EnumMap<>(ConsentType.class);
                    statuses.put(ConsentType.AD_USER_DATA, adUserDataDefault);
                    eventManager.applyDmaConsent(new DmaConsentSettings(statuses, -10, null, null), true);
                } else if (!TextUtils.isEmpty(runtime.getAppIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    MeasurementRuntime.checkPrepared(eventManager);
                    eventManager.applyDmaConsent(new DmaConsentSettings(-10, null, null, null), true);
                } else {
                    bundleConsent: {
                        if (TextUtils.isEmpty(runtime.getAppIdentity().getGmpAppId()) && launchData != null) {
                            Bundle bundle = launchData.zzg;
                            if (bundle != null && ConsentSettings.hasPrecedence(30, dmaSource)) {
                                DmaConsentSettings bundleSettings = DmaConsentSettings.fromBundle(30, bundle);
                                Iterator iterator = bundleSettings.statuses.values().iterator();
                                do {
                                    if (!iterator.hasNext()) {
                                        break bundleConsent;
                                    }
                                } while ((ConsentStatus) iterator.next() == uninitialized);
                                // The bundle's DMA settings are applied only if at least one
                                // status is set, the same test used for consent above.
                                MeasurementRuntime.checkPrepared(eventManager);
                                eventManager.applyDmaConsent(bundleSettings, true);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(runtime.getAppIdentity().getGmpAppId()) && launchData != null) {
                        Bundle bundle = launchData.zzg;
                        // The personalized ads property is set from the bundle only while no
                        // personalization setting is stored, and only when the bundle yields a
                        // value.
                        if (bundle != null && store.personalizationSetting.get() == null) {
                            Boolean allowPersonalizedAds = DmaConsentSettings.personalizationFromBundle(bundle);
                            if (allowPersonalizedAds != null) {
                                MeasurementRuntime.checkPrepared(eventManager);
                                eventManager.setUserProperty(launchData.zze, "allow_personalized_ads", allowPersonalizedAds.toString(), false);
                            }
                        }
                    }
                }
                // An absent flag counts as enabled, so TCF handling runs unless the config sets it
                // to false.
                Boolean tcfEnabled = config.getManifestFlag("google_analytics_tcf_data_enabled");
                if (tcfEnabled == null || tcfEnabled.booleanValue()) {
                    MeasurementRuntime.checkInitialized(logger);
                    logger.debug.log("TCF client enabled.");
                    MeasurementRuntime.checkPrepared(eventManager);
                    eventManager.checkOnWorkerThread();
                    MeasurementRuntime managerOwner = (MeasurementRuntime) eventManager.owner;
                    Logger ownerLogger = managerOwner.logger;
                    MeasurementRuntime.checkInitialized(ownerLogger);
                    ownerLogger.debug.log("Register tcfPrefChangeListener.");
                    // The listener and its delayed action are created once and reused. The
                    // listener is registered on the default preferences at each startup, and then
                    // the current TCF data is read.
                    if (eventManager.tcfListener == null) {
                        MeasurementRuntime listenerOwner = (MeasurementRuntime) eventManager.owner;
                        eventManager.tcfTask = new DelayedAction(eventManager, listenerOwner, 2);
                        eventManager.tcfListener = new TcfPreferenceListener(eventManager);
                    }
                    MeasurementPrefs ownerPrefs = managerOwner.prefs;
                    MeasurementRuntime.checkStarted(ownerPrefs);
                    ownerPrefs.getDefaultPreferences().registerOnSharedPreferenceChangeListener(eventManager.tcfListener);
                    MeasurementRuntime.checkPrepared(eventManager);
                    eventManager.refreshTcfData();
                }
                LongPreference firstOpen = store.firstOpen;
                long storedFirstOpen = firstOpen.get();
                long creationTime = runtime.creationTime;
                // First open is written only when nothing is stored, using the runtime's creation
                // time. An app id change further down overwrites it again.
                if (storedFirstOpen == 0L) {
                    MeasurementRuntime.checkInitialized(logger);
                    logger.verbose.logValue(Long.valueOf(creationTime), "Persisting first open");
                    firstOpen.set(creationTime);
                }
                MeasurementRuntime.checkPrepared(eventManager);
                ResetCondition resetCondition = eventManager.resetCondition;
                // The pending value is cleared only when the reset condition is both pending and
                // due.
                if (resetCondition.isPending() && resetCondition.isDue()) {
                    MeasurementPrefs conditionPrefs = resetCondition.owner.prefs;
                    MeasurementRuntime.checkStarted(conditionPrefs);
                    conditionPrefs.pendingValue.set(null);
                }
                // When upload is impossible, the setup in the else branch is skipped. The
                // diagnostic errors are logged only if measurement is enabled.
                if (!runtime.isUploadPossible()) {
                    if (runtime.isMeasurementEnabled()) {
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            MeasurementRuntime.checkInitialized(logger);
                            logger.error.log("App is missing INTERNET permission");
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            MeasurementRuntime.checkInitialized(logger);
                            logger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context appContext = runtime.context;
                        // Receiver and service checks are skipped for restricted apps and for the
                        // service process.
                        if (!common.PackageWrapper.of(appContext).isRestrictedApp() && !config.isServiceProcess()) {
                            if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                                MeasurementRuntime.checkInitialized(logger);
                                logger.error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!MeasurementUtils.isServiceEnabled(appContext)) {
                                MeasurementRuntime.checkInitialized(logger);
                                logger.error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        MeasurementRuntime.checkInitialized(logger);
                        logger.error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    boolean noGmpAppId = TextUtils.isEmpty(runtime.getAppIdentity().getGmpAppId());
                    prefstore.StringPreference instanceIdPref = store.appInstanceId;
                    // App ids are checked and stored when a gmp app id exists, or when admob ids
                    // are not ignored and one is present.
                    if (!noGmpAppId || !config.isEnabled(null, Flags.IGNORE_ADMOB_APP_ID) && !TextUtils.isEmpty(runtime.getAppIdentity().getAdmobAppId())) {
                        Flag ignoreAdmobFlag = Flags.IGNORE_ADMOB_APP_ID;
                        appIdCheck: {
                            // When admob ids are ignored, only gmp ids are compared. A change
                            // counts only when both the current and stored ids are non-empty and
                            // differ, so stored empty with current set is not a change.
                            if (config.isEnabled(null, ignoreAdmobFlag)) {
                                String gmpAppId = runtime.getAppIdentity().getGmpAppId();
                                store.checkOnWorkerThread();
                                String storedGmpAppId = store.getPreferences().getString("gmp_app_id", null);
                                boolean gmpAppIdEmpty = TextUtils.isEmpty(gmpAppId);
                                boolean storedGmpAppIdEmpty = TextUtils.isEmpty(storedGmpAppId);
                                if (gmpAppIdEmpty || storedGmpAppIdEmpty) {
                                    break appIdCheck;
                                }
                                common.CommonUtils.checkNotNull(gmpAppId);
                                if (gmpAppId.equals(storedGmpAppId)) {
                                    break appIdCheck;
                                }
                            } else {
                                String gmpAppId = runtime.getAppIdentity().getGmpAppId();
                                store.checkOnWorkerThread();
                                String storedGmpAppId = store.getPreferences().getString("gmp_app_id", null);
                                String admobAppId = runtime.getAppIdentity().getAdmobAppId();
                                store.checkOnWorkerThread();
                                // When admob ids are not ignored, the utils comparison of both id
                                // pairs decides whether anything changed.
                                if (!utils.hasAppIdChanged(gmpAppId, storedGmpAppId, admobAppId, store.getPreferences().getString("admob_app_id", null))) {
                                    break appIdCheck;
                                }
                            }
                            // On a change, every stored preference is wiped except
                            // measurement_enabled, which is read first and written back so that
                            // choice survives. The local database is also reset, the service
                            // connection dropped, first open reset to creation time and the
                            // instance id cleared.
                            MeasurementRuntime.checkInitialized(logger);
                            logger.info.log("Rechecking which service to use due to a GMP App Id change");
                            store.checkOnWorkerThread();
                            Boolean measurementEnabled;
                            if (store.getPreferences().contains("measurement_enabled")) {
                                measurementEnabled = Boolean.valueOf(store.getPreferences().getBoolean("measurement_enabled", true));
                            } else {
                                measurementEnabled = null;
                            }
                            SharedPreferences.Editor clearEditor = store.getPreferences().edit();
                            clearEditor.clear();
                            clearEditor.apply();
                            if (measurementEnabled != null) {
                                store.checkOnWorkerThread();
                                SharedPreferences.Editor restoreEditor = store.getPreferences().edit();
                                restoreEditor.putBoolean("measurement_enabled", measurementEnabled.booleanValue());
                                restoreEditor.apply();
                            }
                            runtime.getLocalDatabase().reset();
                            runtime.serviceConnector.disconnect();
                            runtime.serviceConnector.resetConnection();
                            firstOpen.set(creationTime);
                            instanceIdPref.set(null);
                        }
                        // Current ids are stored after every check, so the next startup compares
                        // against them. When admob ids are ignored, the stored admob id is set to
                        // null instead.
                        String currentGmpAppId = runtime.getAppIdentity().getGmpAppId();
                        store.checkOnWorkerThread();
                        SharedPreferences.Editor gmpEditor = store.getPreferences().edit();
                        gmpEditor.putString("gmp_app_id", currentGmpAppId);
                        gmpEditor.apply();
                        if (config.isEnabled(null, ignoreAdmobFlag)) {
                            store.checkOnWorkerThread();
                            SharedPreferences.Editor admobEditor = store.getPreferences().edit();
                            admobEditor.putString("admob_app_id", null);
                            admobEditor.apply();
                        } else {
                            String currentAdmobAppId = runtime.getAppIdentity().getAdmobAppId();
                            store.checkOnWorkerThread();
                            SharedPreferences.Editor admobEditor = store.getPreferences().edit();
                            admobEditor.putString("admob_app_id", currentAdmobAppId);
                            admobEditor.apply();
                        }
                    }
                    // Without analytics storage consent, the stored instance id is cleared before
                    // it is copied into the event manager.
                    if (!store.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        instanceIdPref.set(null);
                    }
                    MeasurementRuntime.checkPrepared(eventManager);
                    String instanceId = instanceIdPref.get();
                    eventManager.appInstanceId.set(instanceId);
                    // Only whether the class loads matters. When loading fails, stored feature
                    // rollouts are cleared with a warning.
                    try {
                        ((MeasurementRuntime) utils.owner).context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        prefstore.StringPreference featureRollouts = store.featureRollouts;
                        if (!TextUtils.isEmpty(featureRollouts.get())) {
                            MeasurementRuntime.checkInitialized(logger);
                            logger.warning.log("Remote config removed with active feature rollouts");
                            featureRollouts.set(null);
                        }
                    }
                    // Collection setup runs only under the same app id condition used above.
                    if (!TextUtils.isEmpty(runtime.getAppIdentity().getGmpAppId()) || !config.isEnabled(null, Flags.IGNORE_ADMOB_APP_ID) && !TextUtils.isEmpty(runtime.getAppIdentity().getAdmobAppId())) {
                        boolean enabled = runtime.isMeasurementEnabled();
                        SharedPreferences cachedPreferences = store.cachedPreferences;
                        // Deferred collection is written only when no value is stored and the
                        // config does not defer collection. It stores the inverse of measurement
                        // enabled.
                        if ((cachedPreferences == null || !cachedPreferences.contains("deferred_analytics_collection")) && !config.isCollectionDeferred()) {
                            store.setDeferredCollection(!enabled);
                        }
                        if (enabled) {
                            MeasurementRuntime.checkPrepared(eventManager);
                            eventManager.startCollection();
                        }
                        SessionTracker sessionTracker = runtime.sessionTracker;
                        MeasurementRuntime.checkPrepared(sessionTracker);
                        // The session timer starts whether or not collection started.
                        sessionTracker.timer.start();
                        // The AtomicReference passed here is new and is not kept by this code.
                        runtime.getServiceConnector().fetchInto(new AtomicReference<>());
                        runtime.getServiceConnector().sendDefaultParameters(store.defaultParameters.read());
                    }
                }
                zzqr.zzb();
                // Trigger fetching is scheduled only when the flag is on and the utils report
                // support equal to 1.
                if (config.isEnabled(null, Flags.TRIGGER_URIS)) {
                    utils.checkOnWorkerThread();
                    if (utils.getTriggerSupport() == 1L) {
                        long bootDelaySeconds = ((Integer) Flags.TRIGGER_BOOT_DELAY.get(null)).intValue();
                        int jitter = new Random().nextInt(5000);
                        runtime.clock.getClass();
                        // The delay counts from boot: boot delay seconds times 1000, plus 0 to
                        // 4999 ms of jitter, minus the time since boot, with a floor of 500 ms.
                        // For example, 30 s, 2000 jitter and 10000 ms since boot give 22000 ms.
                        // With 60000 ms since boot the sum is negative, so the delay is 500 ms.
                        long delay = Math.max(500L, bootDelaySeconds * 1000L + jitter - SystemClock.elapsedRealtime());
                        if (delay > 500L) {
                            MeasurementRuntime.checkInitialized(logger);
                            logger.verbose.logValue(Long.valueOf(delay), "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                        }
                        MeasurementRuntime.checkPrepared(eventManager);
                        eventManager.checkOnWorkerThread();
                        // The fetch action is created once and rescheduled at each startup.
                        if (eventManager.triggerFetchTask == null) {
                            MeasurementRuntime taskOwner = (MeasurementRuntime) eventManager.owner;
                            eventManager.triggerFetchTask = new DelayedAction(eventManager, taskOwner, 0);
                        }
                        eventManager.triggerFetchTask.schedule(delay);
                    }
                }
                // Set last, so the flag shows that the whole startup ran.
                store.startupComplete.set(true);
                return;
            }
            case 3: {
                // Applies a property request through the upload controller. A null value clears
                // the property and any other value sets it. Both paths need an app id and existing
                // app info, and without app info nothing happens.
                zzjp service = (zzjp) this.argument;
                service.a.checkOnWorkerThread();
                PropertyRequest request = (PropertyRequest) this.payload;
                Object value = request.property.getValue();
                UploadController controller = service.a;
                if (value == null) {
                    String appId = request.appId;
                    common.CommonUtils.checkNotNull(appId);
                    AppInfo appInfo = controller.getAppInfo(appId);
                    if (appInfo != null) {
                        controller.clearProperty(request, appInfo);
                    }
                } else {
                    String appId = request.appId;
                    common.CommonUtils.checkNotNull(appId);
                    AppInfo appInfo = controller.getAppInfo(appId);
                    if (appInfo != null) {
                        controller.setProperty(request, appInfo);
                    }
                }
                return;
            }
            case 4: {
                // Replaces the tracked id, and resets identity state only on a real change from a
                // previous non-null value. For example, "a" to "b" resets, while null to "a" or
                // "a" to "a" does not.
                MeasurementRuntime owner = (MeasurementRuntime) ((EventManager) this.payload).owner;
                AppIdentity identity = owner.getAppIdentity();
                String newValue = (String) this.argument;
                String currentValue = identity.trackedId;
                boolean changed = currentValue != null && !currentValue.equals(newValue);
                identity.trackedId = newValue;
                if (changed) {
                    owner.getAppIdentity().resetState();
                }
                return;
            }
            case 5: {
                EventManager eventManager = (EventManager) this.payload;
                eventManager.checkOnWorkerThread();
                // Trigger handling needs Android R or later; on older versions the list is
                // ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    List<TriggerUri> triggers = (List<TriggerUri>) this.argument;
                    MeasurementPrefs store = ((MeasurementRuntime) eventManager.owner).prefs;
                    MeasurementRuntime.checkStarted(store);
                    SparseArray<Long> timestamps = store.getTriggerTimestamps();
                    // A trigger is queued only when its source has no stored timestamp or an older
                    // one. For example, with 1000 stored, triggers at 900 or 1000 are dropped and
                    // one at 1100 is queued.
                    for (TriggerUri trigger : triggers) {
                        int source = trigger.source;
                        if (timestamps.contains(source) && timestamps.get(source) >= trigger.timestamp) {
                            continue;
                        }
                        eventManager.getPendingTriggers().add(trigger);
                    }
                    // Processing runs even when no new trigger was queued.
                    eventManager.processTriggers();
                }
                return;
            }
            case 6: {
                component.Component manager = (EventManager) this.argument;
                SessionTracker sessionTracker = ((MeasurementRuntime) manager.owner).sessionTracker;
                MeasurementRuntime.checkPrepared(sessionTracker);
                MeasurementRuntime trackerOwner = (MeasurementRuntime) sessionTracker.owner;
                MeasurementPrefs store = trackerOwner.prefs;
                MeasurementRuntime.checkStarted(store);
                Long sessionId;
                // A session id is returned only with analytics storage consent, an unexpired
                // session at the current wall-clock time and a non-zero stored id. Any other case
                // replies with null.
                if (!store.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    Logger logger = trackerOwner.logger;
                    MeasurementRuntime.checkInitialized(logger);
                    logger.notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementPrefs sessionPrefs = trackerOwner.prefs;
                    MeasurementRuntime.checkStarted(sessionPrefs);
                    trackerOwner.clock.getClass();
                    if (!sessionPrefs.isSessionExpired(System.currentTimeMillis()) && sessionPrefs.lastSessionId.get() != 0L) {
                        sessionId = sessionPrefs.lastSessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    MeasurementRuntime managerOwner = (MeasurementRuntime) manager.owner;
                    zzcy resultReceiver = (zzcy) this.payload;
                    MeasurementUtils utils = managerOwner.utils;
                    MeasurementRuntime.checkStarted(utils);
                    utils.sendLongResult(resultReceiver, sessionId);
                } else {
                    // A remote failure of the null reply is logged and not rethrown.
                    try {
                        ((zzcy) this.payload).zze(null);
                    } catch (RemoteException e) {
                        Logger logger = ((MeasurementRuntime) manager.owner).logger;
                        MeasurementRuntime.checkInitialized(logger);
                        logger.error.logValue(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            // Sets measurement enabled from the payload Boolean, passing true as the second
            // argument.
            case 7:
                ((EventManager) this.argument).setMeasurementEnabled((Boolean) this.payload, true);
                return;
            case 8: {
                component.Component manager = (EventManager) this.argument;
                MeasurementRuntime owner = (MeasurementRuntime) manager.owner;
                MeasurementPrefs store = owner.prefs;
                MeasurementRuntime.checkStarted(store);
                store.checkOnWorkerThread();
                DmaConsentSettings storedSettings = DmaConsentSettings.parse(store.getPreferences().getString("dma_consent_settings", null));
                DmaConsentSettings proposedSettings = (DmaConsentSettings) this.payload;
                // The proposed DMA settings are stored only when their source has precedence over
                // the stored source. Otherwise they are dropped and the proposed source is logged.
                boolean accepted = ConsentSettings.hasPrecedence(proposedSettings.source, storedSettings.source);
                Logger logger = owner.logger;
                if (accepted) {
                    SharedPreferences.Editor editor = store.getPreferences().edit();
                    // The serialized form is what gets stored, and parse reads it back on the next
                    // call.
                    editor.putString("dma_consent_settings", proposedSettings.serialized);
                    editor.apply();
                    MeasurementRuntime.checkInitialized(logger);
                    logger.verbose.logValue(proposedSettings, "Setting DMA consent(FE)");
                    MeasurementRuntime managerOwner = (MeasurementRuntime) manager.owner;
                    // After storing, consent reaches the service either through a direct consent
                    // task or, when that is unavailable, through fresh app info if the service is
                    // reachable. If neither applies, nothing is sent.
                    if (managerOwner.getServiceConnector().canSendConsentDirectly()) {
                        ServiceConnector connector = managerOwner.getServiceConnector();
                        connector.checkOnWorkerThread();
                        connector.checkInitialized();
                        connector.enqueue(new ServiceTask(connector, 1));
                    } else {
                        ServiceConnector connector = managerOwner.getServiceConnector();
                        connector.checkOnWorkerThread();
                        connector.checkInitialized();
                        if (connector.isServiceReachable()) {
                            AppInfo appInfo = connector.buildAppInfo(false);
                            connector.enqueue(new AppInfoTask(connector, appInfo, 4));
                        }
                    }
                } else {
                    MeasurementRuntime.checkInitialized(logger);
                    Integer proposedSource = proposedSettings.source;
                    logger.info.logValue(proposedSource, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            case 9: {
                EventManager eventManager = ((AppMeasurementDynamiteService) this.argument).a.eventManager;
                MeasurementRuntime.checkPrepared(eventManager);
                InterceptorAdapter interceptor = (InterceptorAdapter) this.payload;
                eventManager.checkOnWorkerThread();
                eventManager.checkInitialized();
                // A null interceptor always clears the current one. A non-null one is checked only
                // when it differs from the current one, and then passes checkState with the
                // already-set message only if the current one is null.
                if (interceptor != null) {
                    EventInterceptor currentInterceptor = eventManager.eventInterceptor;
                    if (interceptor != currentInterceptor) {
                        common.CommonUtils.checkState("EventInterceptor already set.", currentInterceptor == null);
                    }
                }
                eventManager.eventInterceptor = interceptor;
                return;
            }
            case 10: {
                ServiceConnector connector = (ServiceConnector) this.argument;
                MeasurementService service = connector.service;
                // Without a bound service, the screen is not sent and an error is logged.
                if (service == null) {
                    Logger logger = ((MeasurementRuntime) connector.owner).logger;
                    MeasurementRuntime.checkInitialized(logger);
                    logger.error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) this.payload;
                        // A null screen is sent as id 0 with a null name and a null class, along
                        // with the package name.
                        if (screen == null) {
                            service.setCurrentScreen(0L, null, null, ((MeasurementRuntime) connector.owner).context.getPackageName());
                        } else {
                            service.setCurrentScreen(screen.id, screen.name, screen.className, ((MeasurementRuntime) connector.owner).context.getPackageName());
                        }
                        // Success is recorded only after the call returns without a
                        // RemoteException.
                        connector.recordSuccess();
                    } catch (RemoteException e) {
                        Logger logger = ((MeasurementRuntime) connector.owner).logger;
                        MeasurementRuntime.checkInitialized(logger);
                        logger.error.logValue(e, "Failed to send current screen to the service");
                    }
                }
                return;
            }
            case 11:
                // Forwards the disconnect of the named component to the connector.
                ServiceConnector.onServiceDisconnected(((ServiceCallbacks) this.argument).connector, (ComponentName) this.payload);
                return;
            case 12: {
                ServiceConnector connector = ((ServiceCallbacks) this.argument).connector;
                // The service reference is dropped first, so the retry or disconnect handling
                // below starts with no service.
                connector.service = null;
                // Error 7777 gets a delayed retry when the flag allows it
                if (((MeasurementRuntime) connector.owner).config.isEnabled(null, Flags.RECONNECT_ON_ERROR) && ((connection.ConnectionError) this.payload).code == 7777) {
                    if (connector.retryExecutor == null) {
                        // The single-thread scheduler is created lazily and kept on the connector
                        // for later retries.
                        connector.retryExecutor = Executors.newScheduledThreadPool(1);
                    }
                    // The retry wraps this same task with index 23 and runs it after the reconnect
                    // delay in milliseconds.
                    connector.retryExecutor.schedule(new tasks.IndexedRunnable(this, 23), ((Long) Flags.RECONNECT_DELAY.get(null)).longValue(), TimeUnit.MILLISECONDS);
                } else {
                    connector.handleDisconnect();
                }
                return;
            }
            case 13: {
                jobs.JobContext jobContext = (jobs.JobContext) this.payload;
                JobParameters jobParameters = (JobParameters) this.argument;
                // Logs first, then has the job handler finish the given job parameters.
                Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
                ((JobHandler) jobContext.handler).finishJob(jobParameters);
                return;
            }
            case 14: {
                UploadController controller = (UploadController) this.payload;
                controller.checkOnWorkerThread();
                Runnable task = (Runnable) this.argument;
                controller.getScheduler().checkOnWorkerThread();
                // The pending list is created on first use. The new task is appended after any
                // tasks already waiting, and then the list runs.
                if (controller.pendingTasks == null) {
                    controller.pendingTasks = new ArrayList<>();
                }
                controller.pendingTasks.add(task);
                controller.runPendingTasks();
                return;
            }
            case 15: {
                // Builds the upload controller's components in order on its worker thread. The
                // database must exist before the pruning and trigger cleanup below, and ready is
                // set only after all components are built.
                UploadController controller = (UploadController) this.argument;
                controller.getScheduler().checkOnWorkerThread();
                controller.policy = new UploadPolicy(controller);
                UploadDatabase uploadDatabase = new UploadDatabase(controller);
                uploadDatabase.register();
                controller.database = uploadDatabase;
                MeasurementConfig config = controller.getConfig();
                ServiceContext serviceContext = controller.serviceContext;
                common.CommonUtils.checkNotNull(serviceContext);
                // The config receives the controller's service context, which is checked for null
                // first.
                config.serviceContext = serviceContext;
                UploadState uploadState = new UploadState(controller);
                uploadState.register();
                controller.uploadState = uploadState;
                EventFilterStore filterStore = new EventFilterStore(controller);
                filterStore.register();
                controller.filterStore = filterStore;
                SessionStore sessionStore = new SessionStore(controller);
                sessionStore.register();
                controller.sessionStore = sessionStore;
                ScheduleHelper scheduleHelper = new ScheduleHelper(controller);
                scheduleHelper.register();
                controller.scheduleHelper = scheduleHelper;
                controller.networkClient = new NetworkClient(controller);
                // As in runtime startup, a component count mismatch is only logged.
                if (controller.expectedComponents != controller.initializedComponents) {
                    Logger logger = controller.getLogger();
                    Integer expectedValue = Integer.valueOf(controller.expectedComponents);
                    Integer actualValue = Integer.valueOf(controller.initializedComponents);
                    logger.error.logValues(expectedValue, "Not all upload components initialized", actualValue);
                }
                // ready is set before pruning and before the upload starts, so those steps run
                // with the controller marked ready.
                controller.ready.set(true);
                controller.getLogger().verbose.log("UploadController is now fully initialized");
                controller.getScheduler().checkOnWorkerThread();
                UploadDatabase prunedDatabase = controller.database;
                UploadController.checkRegistered(prunedDatabase);
                prunedDatabase.prune();
                UploadDatabase triggerDatabase = controller.database;
                UploadController.checkRegistered(triggerDatabase);
                triggerDatabase.checkOnWorkerThread();
                triggerDatabase.checkInitialized();
                if (triggerDatabase.isAvailable()) {
                    Flag maxAgeFlag = Flags.TRIGGER_URI_MAX_AGE;
                    // A max age of 0 disables trigger cleanup.
                    if (((Long) maxAgeFlag.get(null)).longValue() != 0L) {
                        SQLiteDatabase sqLiteDatabase = triggerDatabase.getWritableDatabase();
                        MeasurementRuntime owner = (MeasurementRuntime) triggerDatabase.owner;
                        owner.clock.getClass();
                        // Deletes rows whose timestamp is more than the max age away from now, in
                        // either direction. For example, with a max age of 86400000 and now at
                        // 1000000000, a row at 900000000 differs by 100000000 and is deleted.
                        int deleted = sqLiteDatabase.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAgeFlag.get(null))});
                        if (deleted > 0) {
                            Logger logger = owner.logger;
                            MeasurementRuntime.checkInitialized(logger);
                            logger.verbose.logValue(Integer.valueOf(deleted), "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // Install time is set once, on the first run that finds 0.
                if (controller.uploadState.installTime.get() == 0L) {
                    LongPreference installTime = controller.uploadState.installTime;
                    controller.getClock().getClass();
                    installTime.set(System.currentTimeMillis());
                }
                // Uploading starts only after setup and cleanup.
                controller.startUpload();
                return;
            }
            case 16: {
                Object result;
                try {
                    // Exactly one callback method runs. An ExecutionException is unwrapped to its
                    // cause, any other throwable is passed as it is, and onSuccess gets the value
                    // only when nothing was thrown.
                    result = common.CommonUtils.getDone((Future) this.payload);
                } catch (ExecutionException e) {
                    ((callbacks.ResultCallback) this.argument).onFailure(e.getCause());
                    return;
                } catch (Throwable t) {
                    ((callbacks.ResultCallback) this.argument).onFailure(t);
                    return;
                }
                ((callbacks.ResultCallback) this.argument).onSuccess(result);
                return;
            }
            // Sends the payload map on the channel under the method name onAdEvent, with no result
            // handler.
            case 17:
                ((ads.AdEventForwarder) this.argument).channel.invoke("onAdEvent", (Map) this.payload, null);
                return;
            // Kinds 18 and 19 both go through an event dispatcher, with the roles swapped: 18
            // keeps the dispatcher in argument, and 19 keeps it in payload.
            case 18:
                ((events.EventDispatcher) this.argument).dispatch((events.Event) this.payload);
                return;
            case 19:
                ((events.EventDispatcher) this.payload).dispatch((eventdata.DispatchItem) this.argument);
                return;
            default: {
                // Runs queued tasks; after 16 it hands itself back to the dispatcher if that is needed
                dispatch.SerialDispatcher dispatcher;
                // Each task's throwable goes to the exception handler, so one failing task does
                // not end the batch. Trace: the first task runs, the next is polled and count
                // becomes 1. After the sixteenth task, the seventeenth is already in payload. If
                // the target then needs dispatch, the loop ends; otherwise draining continues.
                do {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable t) {
                        errors.ExceptionHandling.handle(contexts.EmptyContext.INSTANCE, t);
                    }
                    dispatcher = (dispatch.SerialDispatcher) this.argument;
                    Runnable next = dispatcher.pollTask();
                    // An empty queue ends the batch without a re-dispatch.
                    if (next == null) {
                        return;
                    }
                    this.payload = next;
                } while (++count < 16 || !dispatcher.target.isDispatchNeeded());
                // The target receives this same instance, so the batch later resumes with the task
                // saved in payload.
                dispatcher.target.dispatch(dispatcher, this);
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // Only kind 16 has a custom form: a builder named after this class, holding one value, the
        // result callback. All other kinds use the default.
        switch (this.kind) {
            case 16: {
                strings.ToStringBuilder builder = new strings.ToStringBuilder(DispatchRunnable.class.getSimpleName(), 0);
                callbacks.ResultCallback callback = (callbacks.ResultCallback) this.argument;
                ValueHolder holder = new ValueHolder(1, 0);
                ((ValueHolder) builder.tail).next = holder;
                builder.tail = holder;
                holder.value = callback;
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }
}
