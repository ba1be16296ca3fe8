/*
 * Connects the upload side to its MeasurementRuntime. It hands out the runtime's worker, config,
 * logger and clock, and reads and writes the apps and user_properties tables through the
 * registered UploadDatabase. It holds tasks in pendingTasks until ready is set. startUpload
 * records the runtime's own app and then drains that queue. Every database call goes through
 * openDatabase, which fails fast when the database is not registered.
 */
package measurement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The upload side of a runtime. Its parts are made on the runtime's worker by start() (kind 15);
 * tasks queued before then (kind 14) wait until it is ready.
 */
public final class UploadController {
    public final MeasurementRuntime runtime;
    public final ServiceContext serviceContext;
    /**
     * runPendingTasks reads this before each task, so clearing it partway through a drain stops
     * the drain and keeps the remaining tasks.
     */
    public final AtomicBoolean ready = new AtomicBoolean();
    public List<Runnable> pendingTasks;
    public int expectedComponents;
    public int initializedComponents;
    public UploadPolicy policy;
    public UploadDatabase database;
    public UploadState uploadState;
    public EventFilterStore filterStore;
    public SessionStore sessionStore;
    public ScheduleHelper scheduleHelper;
    public NetworkClient networkClient;

    public UploadController(MeasurementRuntime runtime, ServiceContext serviceContext) {
        this.runtime = runtime;
        this.serviceContext = serviceContext;
    }

    public void start() {
        getScheduler().post(new DispatchRunnable(this, null, 15));
    }

    public WorkerThread getScheduler() {
        return runtime.worker;
    }

    public MeasurementConfig getConfig() {
        return runtime.config;
    }

    public Logger getLogger() {
        return runtime.logger;
    }

    public timing.DefaultClock getClock() {
        return runtime.clock;
    }

    public void checkOnWorkerThread() {
        getScheduler().checkOnWorkerThread();
    }

    public static void checkRegistered(UploadDatabase database) {
        if (database == null || !database.initialized) {
            throw new IllegalStateException("Upload database not registered");
        }
    }

    private SQLiteDatabase openDatabase() {
        // Checked on every call, so a query made before the database is initialized throws
        // IllegalStateException before any SQL runs.
        checkRegistered(database);
        return database.getWritableDatabase();
    }

    /**
     * The app's stored record, or null.
     */
    public AppInfo getAppInfo(String appId) {
        // app_id is the primary key of apps, so at most one row matches. Try-with-resources closes
        // the cursor on both the found path and the null path.
        try (Cursor cursor = openDatabase().rawQuery("SELECT gmp_app_id, dma_consent FROM apps WHERE app_id = ?", new String[]{appId})) {
            return cursor.moveToFirst() ? new AppInfo(appId, cursor.getString(0), cursor.getString(1)) : null;
        }
    }

    public void setProperty(PropertyRequest request, AppInfo appInfo) {
        // Values bind by position as app_id, name, value. The (app_id, name) primary key makes a
        // repeated set of the same name replace its old value.
        openDatabase().execSQL("INSERT OR REPLACE INTO user_properties VALUES (?, ?, ?)", new Object[]{appInfo.appId, request.property.name, request.property.getValue()});
    }

    public void clearProperty(PropertyRequest request, AppInfo appInfo) {
        // Removes at most one row; a name that was never set deletes nothing.
        openDatabase().delete("user_properties", "app_id = ? AND name = ?", new String[]{appInfo.appId, request.property.name});
    }

    /**
     * Once ready, runs and removes the queued tasks; until then keeps them.
     */
    public void runPendingTasks() {
        // ready and the list are re-read before every task, so tasks queued by a running task also
        // run. remove(0) comes before run, so a task that throws is not retried and the rest stay
        // queued.
        while (ready.get() && pendingTasks != null && !pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }

    /**
     * The first upload pass: records the runtime's own app, then runs the queued tasks.
     */
    public void startUpload() {
        AppInfo appInfo = runtime.getServiceConnector().buildAppInfo(false);
        // INSERT OR REPLACE overwrites an existing record with the same app_id, so repeated passes
        // keep one row per app.
        openDatabase().execSQL("INSERT OR REPLACE INTO apps VALUES (?, ?, ?)", new Object[]{appInfo.appId, appInfo.gmpAppId, appInfo.dmaConsent});
        // Runs nothing unless ready is already true.
        runPendingTasks();
    }
}
