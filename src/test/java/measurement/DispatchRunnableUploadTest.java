/*
 * Robolectric tests for DispatchRunnable kinds 3 and 14 to 19 and for the drain loop of
 * SerialDispatcher. Kinds 3, 14 and 15 run on the worker of a fresh runtime against an
 * UploadController and are checked through its SQLite database with rows. Kinds 16 to 19 run
 * directly on the test thread with callbacks that record into got. The dispatcher's target only
 * stores the drain runnable it is given in started, so tests run the loop by hand or on a thread
 * of their own.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import ads.AdEventForwarder;
import callbacks.ResultCallback;
import com.google.android.gms.measurement.internal.zzjp;
import dispatch.DispatchTarget;
import dispatch.SerialDispatcher;
import eventdata.DispatchItem;
import events.Event;
import events.EventDispatcher;
import io.flutter.plugin.common.MethodChannel;

import java.util.*;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableUploadTest {
    private final List<Object> got = new ArrayList<>();
    private final List<Runnable> started = new ArrayList<>();
    /**
     * This target always asks for a dispatch and never runs the runnable itself, so started shows
     * each time the loop was handed out.
     */
    private final SerialDispatcher dispatcher = new SerialDispatcher(new DispatchTarget() {
        public boolean isDispatchNeeded() {
            return true;
        }

        public void dispatch(SerialDispatcher serialDispatcher, Runnable runnable) {
            started.add(runnable);
        }
    });
    private MeasurementRuntime runtime;
    private UploadController controller;

    @After
    public void tearDown() {
        // MethodChannel.dart is static, so the recorder set in kind17SendsAdEventToDart must not
        // reach later tests.
        MethodChannel.dart = null;
    }

    /**
     * The controller is built but not started; tests call start themselves where they need it.
     */
    private void newController() {
        runtime = new MeasurementRuntime(RuntimeEnvironment.getApplication(), new InitParams("app", null));
        controller = new UploadController(runtime, new ServiceContext());
    }

    /**
     * Waits up to 10 seconds for a countdown posted after the task, and fails the assertion if the
     * worker never reaches it.
     */
    private void onWorker(Runnable task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        runtime.worker.post(task);
        runtime.worker.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Collects the first column of each row as a string. The try block closes the cursor even if
     * reading fails.
     */
    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = controller.database.getWritableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    @Test
    public void kind3SetsAndClearsPropertyOfKnownAppOnly() throws Exception {
        newController();
        controller.start();
        onWorker(() -> { });
        // After start the apps table holds at least one app, which is the one known to the
        // controller.
        String app = rows("SELECT app_id FROM apps").get(0);
        zzjp service = new zzjp(controller);
        onWorker(new DispatchRunnable(service, new PropertyRequest(app, new UserProperty("level", 7L)), 3));
        // This request names an app the database doesn't know, and no row is expected for it.
        onWorker(new DispatchRunnable(service, new PropertyRequest("unknown.app", new UserProperty("level", 8L)), 3));
        // The concatenation turns each row into one string such as "app level 7".
        String properties = "SELECT app_id || ' ' || name || ' ' || value FROM user_properties";
        assertEquals(List.of(app + " level 7"), rows(properties));
        // A null value deletes the property rather than storing a null.
        onWorker(new DispatchRunnable(service, new PropertyRequest(app, new UserProperty("level", null)), 3));
        assertEquals(List.of(), rows(properties));
    }

    @Test
    public void kind14KeepsTasksUntilReady() throws Exception {
        newController();
        // The two-argument constructor gives kind 14. Before start the task is held, so nothing is
        // recorded yet.
        onWorker(new DispatchRunnable(controller, () -> got.add("early")));
        assertEquals(List.of(), got);
        controller.start();
        onWorker(new DispatchRunnable(controller, () -> got.add("late")));
        // After start the held task runs before the new one.
        assertEquals(List.of("early", "late"), got);
    }

    @Test
    public void kind15SetsUpDeletesStaleTriggersAndKeepsInstallTime() throws Exception {
        newController();
        // A first setup run is expected to initialize five components and to record an install
        // time.
        onWorker(new DispatchRunnable(controller, null, 15));
        assertEquals(5, controller.initializedComponents);
        assertTrue(controller.uploadState.installTime.get() > 0);
        controller.uploadState.installTime.set(1234L);
        long fresh = System.currentTimeMillis() - 60000L;
        // The rows are one minute old and one minute plus the maximum age old. For example, with a
        // maximum age of one day, the first row is a day and a minute old.
        for (long timestamp : new long[]{fresh - Flags.TRIGGER_URI_MAX_AGE.get(null), fresh}) {
            controller.database.getWritableDatabase().execSQL("INSERT INTO trigger_uris (timestamp_millis) VALUES (?)", new Object[]{timestamp});
        }
        // The new controller on the same runtime sees the rows just inserted, so setup runs again
        // on existing data.
        controller = new UploadController(runtime, new ServiceContext());
        onWorker(new DispatchRunnable(controller, null, 15));
        assertEquals(List.of(String.valueOf(fresh)), rows("SELECT timestamp_millis FROM trigger_uris"));
        // An install time that is already set survives the second setup.
        assertEquals(1234L, controller.uploadState.installTime.get());
    }

    @Test
    public void kind16GivesValueOrCauseAndNamesCallback() {
        ResultCallback callback = new ResultCallback() {
            public void onSuccess(Object value) {
                got.add(value);
            }

            public void onFailure(Throwable t) {
                got.add(t);
            }
        };
        Exception boom = new Exception();
        CompletableFuture<Object> failed = new CompletableFuture<>();
        failed.completeExceptionally(boom);
        new DispatchRunnable(callback, CompletableFuture.completedFuture("v"), 16).run();
        // The failure reaches onFailure as boom itself, not wrapped in an ExecutionException.
        new DispatchRunnable(callback, failed, 16).run();
        assertEquals(List.of("v", boom), got);
        assertEquals("DispatchRunnable{" + callback + "}", new DispatchRunnable(callback, failed, 16).toString());
    }

    @Test
    public void kind17SendsAdEventToDart() {
        // The hook stands in for the Dart side and records each method with its arguments.
        MethodChannel.dart = (channel, method, arguments) -> got.add(method + " " + arguments);
        new DispatchRunnable(new AdEventForwarder(new MethodChannel("ads")), Map.of("eventName", "onAdLoaded"), 17).run();
        assertEquals(List.of("onAdEvent {eventName=onAdLoaded}"), got);
    }

    @Test
    public void kinds18And19DeliverToSubscribers() {
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.subscribers.add(got::add);
        Event event = new Event();
        DispatchItem item = new DispatchItem();
        new DispatchRunnable(dispatcher, event, 18).run();
        // Kind 19 takes the item first and the dispatcher second, the reverse of kind 18.
        new DispatchRunnable(item, dispatcher, 19).run();
        assertEquals(List.of(event, item), got);
    }

    @Test
    public void drainLoopRunsInOrderAndReportsFailingTask() throws Exception {
        RuntimeException boom = new RuntimeException();
        dispatcher.dispatch(() -> got.add(1));
        dispatcher.dispatch(() -> {
            throw boom;
        });
        dispatcher.dispatch(() -> got.add(3));
        // The three tasks share one drain loop, so only one runnable was handed out.
        Thread thread = new Thread(started.get(0));
        thread.setUncaughtExceptionHandler((t, e) -> got.add(e));
        thread.start();
        thread.join();
        // boom lands between 1 and 3, so the failure reaches the thread's handler as it happens
        // and the loop goes on with task 3.
        assertEquals(List.of(1, boom, 3), got);
    }

    @Test
    public void drainLoopHandsItselfBackAfterSixteenTasks() {
        for (int i = 0; i < 20; i++) {
            int task = i;
            dispatcher.dispatch(() -> got.add(task));
        }
        Runnable drain = started.get(0);
        // One run takes 16 tasks and then hands the loop back to the target, so started holds it
        // twice and 4 tasks remain.
        drain.run();
        assertEquals(16, got.size());
        assertEquals(List.of(drain, drain), started);
        drain.run();
        assertEquals(20, got.size());
        // Once the queue has drained, a new task starts the loop again, which is the third entry.
        dispatcher.dispatch(() -> got.add(20));
        assertEquals(3, started.size());
    }
}
