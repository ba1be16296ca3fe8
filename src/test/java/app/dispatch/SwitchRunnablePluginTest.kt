/*
 * Robolectric tests for SwitchRunnable tokens 14 to 23, run against real plugin receivers. Each
 * test builds the three arguments, runs one token, and reads back a task result, listener calls or
 * stored state. The argument order differs by token; for example, token 20 takes the task source
 * second and the app third. Some tokens run on a fresh thread through runOffMain, which joins
 * before returning so the assertions see the finished work.
 */
package app.dispatch

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller.SessionParams
import android.os.Bundle
import appplugin.AppPlugin
import authplugin.Auth
import authplugin.AuthError
import authplugin.Callback
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import config.ConfigComponent
import config.Store
import config.StoreHolder
import configdata.Config
import configplugin.ConfigPlugin
import core.AppHandle
import core.AppOptions
import coreplugin.AppInfo
import coreplugin.CorePlugin
import crash.Controller
import crash.EventWriter
import crash.Reporter
import gms.Checker
import gms.Versions
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import measurement.AnalyticsImpl
import messagingplugin.MessagingPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.Handler
import safety.SafetyClient
import userimpl.UserImpl

@RunWith(RobolectricTestRunner::class)
class SwitchRunnablePluginTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs synchronously on the test thread, so an exception from the token reaches the test
     * directly.
     */
    private fun run(first: Any?, second: Any?, third: Any?, token: Int) = SwitchRunnable(first, second, third, token).run()

    /**
     * join waits for the thread to end. An exception thrown on that thread does not reach the
     * test, so checks go through callbacks and tasks instead.
     */
    private fun runOffMain(first: Any?, second: Any?, third: Any?, token: Int) =
        Thread { run(first, second, third, token) }.apply { start() }.join()

    private fun app(name: String) = AppHandle.initialize(name, AppOptions("key", "1:2:android:3", "proj"), true)

    /**
     * Installs the com.google.android.gms package only for a positive version, leaving it absent
     * for 0. Returns ok when token 14 yields a SafetyClient, and otherwise the task's failure
     * message.
     */
    private fun playServices(version: Int, enabled: Boolean): String? {
        if (version > 0) shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            longVersionCode = version.toLong()
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; this.enabled = enabled }
        })
        val source = TaskCompletionSource<Any?>()
        run(Checker(), context, source, 14)
        return (source.task.result as? SafetyClient)?.let { "ok" } ?: source.task.exception!!.message
    }

    @Test
    fun token14ChecksPlayServicesPackage() {
        // Checks four cases in turn: package missing, one version below Versions.minimum,
        // disabled, and valid.
        assertTrue(playServices(0, true)!!.endsWith("is missing on this device."))
        assertTrue(playServices(Versions.minimum - 1, true)!!.endsWith("is out of date."))
        assertTrue(playServices(Versions.minimum, false)!!.endsWith("has been disabled on this device."))
        assertEquals("ok", playServices(Versions.minimum, true))
        // An open install session for the package makes the otherwise valid package report that it
        // is being updated, so this case comes last.
        context.packageManager.packageInstaller.createSession(
            SessionParams(SessionParams.MODE_FULL_INSTALL).apply { setAppPackageName("com.google.android.gms") })
        assertTrue(playServices(Versions.minimum, true)!!.endsWith("is currently being updated on this device."))
    }

    @Test
    fun token15PersistsNonFatalForOpenSession() {
        // The open session id decides where the report goes; single() asserts that exactly one
        // event was written for s1.
        val controller = Controller(EventWriter(), null).apply { sessionId = "s1" }
        run(Reporter(controller), RuntimeException("x"), mapOf("k" to "v"), 15)
        val event = controller.writer.sessions["s1"]!!.single()
        assertEquals(listOf("error", "x", mapOf("k" to "v")), listOf(event["type"], event["message"], event["keys"]))
    }

    @Test
    fun token16HandsMessageOnAndCompletesTask() {
        val got = ArrayList<Any?>()
        val handler = Handler(object : Handler.Listener {
            override fun onMessage(data: Bundle?) { got += data!!.getString("m") }
            override fun onNewToken(token: String?) { got += token }
        })
        val source = TaskCompletionSource<Any?>()
        // The RECEIVE action goes to onMessage with the m extra. onNewToken must not be called, so
        // got holds only hi.
        run(handler, Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("m", "hi"), source, 16)
        assertEquals(listOf("hi"), got)
        assertTrue(source.task.isComplete)
    }

    @Test
    fun token17LogsAssignmentOncePerArm() {
        val logged = ArrayList<String>()
        val store = Store(StoreHolder { AnalyticsImpl { origin, name, params -> logged += "$origin/$name/${params.keySet().sorted()}" } })
        val config = Config(JSONObject("""{"k1":{"choiceId":"c1","personalizationId":"p1","armIndex":2,"group":"g"}}"""), JSONObject("""{"k1":"v"}"""))
        run(store, "k1", config, 17)
        // The second run with the same config adds nothing. The log holds only the assignment
        // event and the _fpc event from the first run, with keys sorted so the comparison is
        // stable.
        run(store, "k1", config, 17)
        assertEquals(listOf("fp/personalization_assignment/[arm_index, arm_key, arm_value, group, personalization_id]", "fp/_fpc/[_fpid]"), logged)
    }

    @Test
    fun token18GivesIdTokenOrNoUserError() {
        val results = ArrayList<Any?>()
        val callback = object : Callback {
            override fun success(result: Map<String, Any?>?) { results += result!!["token"] }
            override fun error(error: AuthError) { results += error.code }
        }
        val app = app("auth")
        // There is no current user yet, so the first result is the no-user code.
        runOffMain(Auth("auth"), callback, true, 18)
        val user = UserImpl("auth", "u1")
        FirebaseAuth.getInstance(app).currentUser = user
        // With a user, false gives the ID token, and null as the third argument fails with the
        // NullPointerException code.
        runOffMain(Auth("auth"), callback, false, 18)
        runOffMain(Auth("auth"), callback, null, 18)
        assertEquals("no-user", results[0])
        // Results are read by position, which holds because each runOffMain call joins before the
        // next one starts.
        assertEquals(FirebaseAuth.getInstance(app).h(user, false).result!!.token, results[1])
        assertEquals("NullPointerException", results[2])
    }

    @Test
    fun token19GivesAppInfoUntilAppDeleted() {
        // The registered constants function receives the app, so pluginConstants maps plugin to
        // this app's name.
        FlutterFirebasePluginRegistry.registerPlugin("plugin") { mapOf("app" to it.name) }
        val app = app("core")
        val source = TaskCompletionSource<Any?>()
        runOffMain(CorePlugin(), app, source, 19)
        val info = source.task.result as AppInfo
        assertEquals(listOf("core", "proj", true, mapOf("plugin" to mapOf("app" to "core"))),
            listOf(info.name, info.options.projectId, info.dataCollectionEnabled, info.pluginConstants))
        // After delete, the same token fails its task with IllegalStateException instead of giving
        // the info.
        app.delete()
        val failed = TaskCompletionSource<Any?>()
        runOffMain(CorePlugin(), app, failed, 19)
        assertTrue(failed.task.exception is IllegalStateException)
    }

    @Test
    fun token20GivesAppPluginConstants() {
        val source = TaskCompletionSource<Any?>()
        // Here the task source is the second argument and the app is the third.
        run(AppPlugin(), source, app("plugins"), 20)
        assertEquals(mapOf("appName" to "plugins"), source.task.result)
    }

    @Test
    fun token22StoresSignalsThatToken21Shows() {
        val app = app("rc")
        val instance = (app.get(ConfigComponent::class.java) as ConfigComponent).getDefault()
        // d is preset so the test can see the null in the update remove it.
        instance.customSignals["d"] = "old"
        instance.values["p"] = "1"
        val set = TaskCompletionSource<Any?>()
        runOffMain(mapOf("a" to 5, "b" to 7L, "c" to 1.5, "d" to null, "e" to true, "f" to "s"), instance, set, 22)
        assertTrue(set.task.isComplete && set.task.exception == null)
        val read = TaskCompletionSource<Any?>()
        run(ConfigPlugin(), app, read, 21)
        val result = read.task.result as Map<*, *>
        // Numbers come back as strings, the null for d removes the old value, and the boolean e
        // does not appear in what token 21 shows.
        assertEquals(mapOf("a" to "5", "b" to "7", "c" to "1.5", "f" to "s"), result["customSignals"])
        // Parameters come back wrapped, each as a map holding its value.
        assertEquals(mapOf("p" to mapOf("value" to "1")), result["parameters"])
    }

    @Test
    fun token23SetsAutoInitOrFailsWithoutEnabled() {
        val source = TaskCompletionSource<Any?>()
        // Token 23 answers with the applied value and also sets it on the messaging instance.
        run(MessagingPlugin(), mapOf("enabled" to false), source, 23)
        assertEquals(mapOf("autoInitEnabled" to false), source.task.result)
        assertEquals(false, FirebaseMessaging.c().autoInitEnabled)
        val failed = TaskCompletionSource<Any?>()
        // Without the enabled key the task fails with NullPointerException rather than using a
        // default.
        run(MessagingPlugin(), emptyMap<String, Any?>(), failed, 23)
        assertTrue(failed.task.exception is NullPointerException)
    }
}
