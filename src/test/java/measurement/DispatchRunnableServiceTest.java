/*
 * Robolectric tests that run DispatchRunnable kinds 0 to 13 against a live MeasurementRuntime
 * whose service connector binds to an in-process RemoteMeasurementService. setUp makes the package
 * manager list the service and makes binds to it return remote, then start builds the runtime.
 * Work runs on the runtime's worker through onWorker, and settle alternates worker round trips
 * with idling the main looper so that queued work has run before a test asserts. Each test
 * dispatches one kind and checks prefs, EventManager and connector fields, what remote recorded,
 * or the "FA" log.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.*;
import android.os.Bundle;
import com.google.android.gms.internal.measurement.*;
import com.google.android.gms.measurement.RemoteMeasurementService;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RemoteMeasurementService remote = new RemoteMeasurementService();
    /**
     * One ComponentName serves to register the service, to route binds to remote, and as the
     * argument of the kind 11 disconnect.
     */
    private final ComponentName name = new ComponentName(app, MeasurementUtils.SERVICE);
    private MeasurementRuntime runtime;
    private EventManager events;
    private ServiceConnector connector;

    @Before
    public void setUp() throws Exception {
        // Without this entry the package manager would not resolve the service, and the connector
        // could not bind to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        // Every bindService to this name connects to remote, so what the app sends lands in
        // remote's fields.
        shadowOf(app).setComponentNameAndServiceForBindService(name, remote);
        // Unbinding then fires no onServiceDisconnected, so the kind 11 and 12 dispatches are the
        // only simulated disconnects.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        start(null);
    }

    @After
    public void clearFlags() {
        // RECONNECT_DELAY is a static flag, so the zero delay set in kind11And12Reconnect would
        // otherwise carry into later tests.
        Flags.RECONNECT_DELAY.overrides.clear();
    }

    /**
     * Replaces the runtime, events and connector, which is how kind6NeedsConsent restarts with
     * analytics storage denied. A null analytics_storage puts no consent value in the launch
     * bundle.
     */
    private void start(String analyticsStorage) throws Exception {
        Bundle consent = new Bundle();
        consent.putString("analytics_storage", analyticsStorage);
        runtime = new MeasurementRuntime(app, new InitParams("app", new zzdh(1L, "app", consent)));
        events = runtime.eventManager;
        settle();
        // The connector is read only after settle, once the startup work on the worker and main
        // looper has run.
        connector = runtime.serviceConnector;
    }

    /**
     * FutureTask.get rethrows anything the task threw as an ExecutionException, which
     * kind1And9SetOneInterceptor relies on. It gives up with a TimeoutException after 5 seconds if
     * the worker never runs the task.
     */
    private void onWorker(Runnable task) throws Exception {
        var done = new FutureTask<>(task, null);
        runtime.worker.post(done);
        done.get(5, TimeUnit.SECONDS);
    }

    private void dispatch(Object argument, Object payload, int kind) throws Exception {
        onWorker(new DispatchRunnable(argument, payload, kind));
    }

    /**
     * The first empty task waits until the worker reaches it. Idling the main looper then runs
     * main-thread callbacks such as service connections, and the second round trip covers worker
     * work those callbacks posted.
     */
    private void settle() throws Exception {
        onWorker(() -> { });
        ShadowLooper.idleMainLooper();
        onWorker(() -> { });
    }

    /**
     * Asking the connector to send default parameters makes it connect, and settle lets the bind
     * to remote finish.
     */
    private void connect() throws Exception {
        onWorker(() -> connector.sendDefaultParameters(new Bundle()));
        settle();
    }

    /**
     * Matches the whole message against every entry Robolectric captured under the "FA" tag.
     */
    private static void assertLogged(String message) {
        assertTrue(message, ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.equals(message)));
    }

    @Test
    public void kind0And5ProcessNewTriggersOnce() throws Exception {
        // Per source only a newer timestamp counts. Source 1 keeps a's 1000 because b's 900 is
        // older, while c opens source 2 at 5.
        dispatch(List.of(new TriggerUri("a", 1000L, 1)), events, 5);
        dispatch(List.of(new TriggerUri("b", 900L, 1), new TriggerUri("c", 5L, 2)), events, 5);
        var fetch = new DelayedAction(events, runtime, 0);
        events.getPendingTriggers().add(new TriggerUri("d", 7L, 2));
        fetch.schedule(1000L);
        // Moving the main looper clock on by one second passes the 1000 ms delay, so the scheduled
        // fetch runs and takes d, moving source 2 from 5 to 7.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        events.getPendingTriggers().add(new TriggerUri("e", 9L, 2));
        // Running the already-run action again is expected to leave e untouched, so source 2 stays
        // at 7 although e's 9 is newer.
        dispatch(fetch, runtime, 0);
        assertEquals("{1=1000, 2=7}", runtime.prefs.getTriggerTimestamps().toString());
        // The remote is checked only after settle because the sends to it come after the stored
        // timestamps.
        settle();
        assertEquals(List.of("a", "c", "d"), remote.triggerUris.stream().map(trigger -> trigger.uri).toList());
    }

    @Test
    public void kind1And9SetOneInterceptor() throws Exception {
        var service = new AppMeasurementDynamiteService();
        // Kinds 1 and 9 reach the runtime through this field.
        service.a = runtime;
        var interceptor = new zzdb() { };
        // Kind 1 runs here on the test thread; after settle the interceptor is expected wrapped in
        // an InterceptorAdapter on the EventManager.
        new DispatchRunnable(interceptor, service, 1).run();
        settle();
        assertSame(interceptor, ((InterceptorAdapter) events.eventInterceptor).remote);
        // A second interceptor is refused while one is set, and FutureTask wraps that failure, so
        // the message is read from the cause.
        Exception e = assertThrows(ExecutionException.class, () -> dispatch(service, new InterceptorAdapter(interceptor), 9));
        assertEquals("EventInterceptor already set.", e.getCause().getMessage());
        // A null payload clears the interceptor instead of counting as a second one.
        dispatch(service, null, 9);
        assertNull(events.eventInterceptor);
    }

    @Test
    public void kind4ResetsOnlyOnAChange() throws Exception {
        runtime.prefs.appInstanceId.set("instance");
        // The first id, "a", leaves the stored app instance id alone. The different id "b" becomes
        // trackedId and clears it.
        dispatch("a", events, 4);
        assertEquals("instance", runtime.prefs.appInstanceId.get());
        dispatch("b", events, 4);
        assertEquals("b", runtime.getAppIdentity().trackedId);
        assertNull(runtime.prefs.appInstanceId.get());
    }

    @Test
    public void kind6NeedsConsent() throws Exception {
        var replies = new ArrayList<Bundle>();
        zzcy receiver = replies::add;
        // Starting the session timer gives kind 6 a current session, whose reply value must equal
        // lastSessionId.
        onWorker(runtime.sessionTracker.timer::start);
        dispatch(events, receiver, 6);
        assertEquals(runtime.prefs.lastSessionId.get(), replies.get(0).getLong("value"));
        // start reassigns events, so the next dispatch goes to the new runtime's EventManager.
        // With analytics storage denied, the receiver gets a null Bundle.
        start("denied");
        dispatch(events, receiver, 6);
        assertNull(replies.get(1));
    }

    @Test
    public void kind7StoresTheSetting() throws Exception {
        dispatch(events, false, 7);
        // The default true makes the assertion fail if the key was never written.
        assertFalse(runtime.prefs.getPreferences().getBoolean("measurement_enabled", true));
        assertFalse(events.collecting);
    }

    @Test
    public void kind8NeedsPrecedence() throws Exception {
        var first = new DmaConsentSettings(0, true, null, null);
        // The first settings reach remote inside the AppInfo sent after settle. Later changes
        // arrive through setConsent.
        dispatch(events, first, 8);
        settle();
        assertEquals(first.serialized, remote.appInfo.dmaConsent);
        var second = new DmaConsentSettings(0, false, null, null);
        dispatch(events, second, 8);
        assertEquals(second.serialized, remote.consent);
        // Source 30 loses to the stored source 0, since a larger number has lower precedence. The
        // stored settings stay the second ones and the refusal is logged.
        dispatch(events, new DmaConsentSettings(30, true, null, null), 8);
        assertEquals(second.serialized, runtime.prefs.getPreferences().getString("dma_consent_settings", null));
        assertLogged("Lower precedence consent source ignored, proposed source: 30");
    }

    @Test
    public void kind10SendsTheScreen() throws Exception {
        // Before connect there is no service, so the send fails and is only logged.
        dispatch(connector, null, 10);
        assertLogged("Failed to send current screen to service");
        connect();
        dispatch(connector, new ScreenInfo(3L, "home", "Home"), 10);
        assertEquals("3 home Home " + app.getPackageName(), remote.screen);
        dispatch(connector, null, 10);
        // With no screen, id 0 and null names are sent, still with the package name.
        assertEquals("0 null null " + app.getPackageName(), remote.screen);
        assertNotEquals(0L, connector.lastSuccessTime);
    }

    @Test
    public void kind11And12Reconnect() throws Exception {
        // A zero reconnect delay lets the connector rebind without waiting.
        Flags.RECONNECT_DELAY.overrides.put(null, 0L);
        connect();
        // Kind 11 with the component name acts as a disconnect. The service is dropped at once and
        // comes back on the next settle.
        dispatch(connector.callbacks, name, 11);
        assertNull(connector.service);
        settle();
        assertSame(remote, connector.service);
        dispatch(connector.callbacks, new connection.ConnectionError(7777), 12);
        assertNull(connector.service);
        // The reconnect after a connection error goes through retryExecutor. Waiting for an empty
        // task there makes sure the earlier retry task has run before settle completes the bind.
        connector.retryExecutor.submit(() -> { }).get();
        settle();
        assertSame(remote, connector.service);
        // After shutdown the executor takes no more tasks, and error code 8 is expected to leave
        // the connector with no service and unbound.
        connector.retryExecutor.shutdown();
        dispatch(connector.callbacks, new connection.ConnectionError(8), 12);
        assertNull(connector.service);
        assertFalse(connector.bound);
    }

    @Test
    public void kind13FinishesTheJob() {
        var service = Robolectric.setupService(com.google.android.gms.measurement.AppMeasurementJobService.class);
        // onStartJob returns true because the job only finishes later, when the posted kind 13
        // runs on the main looper.
        assertTrue(service.onStartJob(new JobParameters(null, "", 7, null, null, null, 0, false, false, false, null, null, null)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertLogged("[sgtm] AppMeasurementJobService processed last Scion upload request.");
    }
}
