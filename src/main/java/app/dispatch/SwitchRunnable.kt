/*
 * Runs one of many small deferred jobs, picked by an integer token, using three captured values
 * that each branch casts to the types it expects. Most branches settle a Tasks
 * `TaskCompletionSource` with a result or an exception, so a caller waiting on the matching `Task`
 * gets an outcome. Other branches forward errors or events to listeners, finish view transitions,
 * start an emoji font load, persist non-fatal crash reports or log personalization analytics
 * events. The only state is the captured fields, so each branch depends on its caller having
 * stored values of the right types. Several branches call `Tasks.await`, which blocks and must not
 * run on the main thread.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView

import analytics.Builder
import analytics.ContextHolder

import androidx.lifecycle.b0_2

import appplugin.AppPlugin
import appplugin.ResultHolder

import authplugin.Auth
import authplugin.Callback

import authutil.Users

import calls.ConfigCall

import callback.LoadCallback

import channel.ChannelHolder
import channel.Session
import channel.ViewHolder
import channel.Writer

import collect.Lists
import collect.SupportFragment

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging

import config.ConfigComponent
import config.Store

import configdata.Config

import configplugin.ConfigPlugin

import core.AppHandle

import coreplugin.AppInfo
import coreplugin.CorePlugin

import crash.Reporter

import drm.ErrorTarget
import drm.Listener

import emoji.FontLoader

import events.Holder

import gms.Checker
import gms.Versions

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.util.HashMap
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

import logging.Logger

import mapping.Mappers

import measurement.Analytics
import measurement.AnalyticsImpl

import media.Track

import messagingplugin.MessagingPlugin

import player.Delegate
import player.Provider

import push.Handler

import records.Record

import report.EventMeta

import safety.SafetyClients

import signals.ValueSet

import source.EventTarget
import source.Item
import source.Result
import source.Sink

import support.FontProviders

import transition.FocusHelper
import transition.FragmentTransition
import transition.TransitionImpl
import transition.TransitionSet

import webview.FieldHolder
import webview.ReplyCallback
import webview.RequestHandler

import work.Job
import work.Scheduler

/**
 * Runnable whose work is chosen by [token]; [first], [second] and [third]
 * are the values captured for that piece of work.
 */
class SwitchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val token: Int
) : Runnable {

    /**
     * Casts are unchecked against the token, so a value of the wrong type for the chosen branch
     * fails with `ClassCastException` before any work is done.
     */
    override fun run() {
        // Tokens not listed here, including 11, fall through to the `else` branch.
        when (token) {
            0 -> {
                val a: FontLoader = first as FontLoader
                val b: LoadCallback = second as LoadCallback
                val c: ThreadPoolExecutor = third as ThreadPoolExecutor
                try {
                    // A missing provider is turned into an exception so it takes the same failure
                    // path as an error thrown during the load.
                    val holder: ProviderHolder? = FontProviders.findProvider(a.context)
                    if (holder == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }

                    val state = holder.provider
                    // The executor is written under the provider state's lock, so code that reads
                    // it under the same lock sees this value.
                    synchronized(state.lock) {
                        state.executor = c
                    }

                    // The callback wraps both the caller's callback and the executor, so the
                    // load's outcome is passed on to `b`.
                    val cb = ProviderCallback(b, c)
                    state.load(cb)
                } catch (ex: Throwable) {
                    // On any failure the caller is told first and then the executor is shut down,
                    // because no load will run on it.
                    b.onFailure(ex)
                    c.shutdown()
                }
            }

            1 -> {
                val a: ViewGroup = first as ViewGroup
                val b: View? = second as View?
                val c: TransitionSet = third as TransitionSet
                // Ends the view transition of `b` in `a`, which lets the child's pending removal
                // go ahead, and then marks the transition's operation complete.
                a.endViewTransition(b)
                c.info.operation.complete(c)
            }
            2 -> {
                val a: TransitionImpl = first as TransitionImpl
                val b: TransitionImpl = second as TransitionImpl
                val c: FragmentTransition = third as FragmentTransition
            }
            3 -> {
                val a: FocusHelper = first as FocusHelper
                val b: View? = second as View?
                val c: Rect = third as Rect
                // Only the static helper is used, passing the view and the rectangle that describe
                // the epicenter.
                FocusHelper.setEpicenter(b, c)
            }
            4 -> {
                val a: Delegate = first as Delegate
                val b: SupportFragment = second as SupportFragment
                val c: Item? = third as Item?
                val fragments = b.getFragments()
                val collector: ContextHolder = a.holder
                val player = collector.loader
                val builder: Builder = collector.builder
                // The builder's items are replaced with the current fragment list each time this
                // runs.
                builder.items = Lists.copyOf(fragments)
                // Head and target are set only when there is at least one fragment, and then `c`
                // must be non-null or `!!` throws.
                if (!fragments.isEmpty()) {
                    builder.head = fragments[0]
                    builder.target = c!!
                }
                // An existing active value is kept. Only when it is null is one looked up from the
                // loader, the items, the head and the window.
                if (builder.active == null) {
                    builder.active = Builder.find(
                        player,
                        builder.items,
                        builder.head,
                        builder.window
                    )
                }
                // The timeline is resolved after the builder is updated, so dispatch sees the new
                // items.
                val timeline = player.resolve()
                builder.dispatch(timeline)
            }
            5 -> {
                val a: Holder = first as Holder
                val b: Pair<*, *> = second as Pair<*, *>
                val c: Exception? = third as Exception?
                val collector = a.owner.listener
                // The pair must hold an `Int` key first and an `Item` second, or the casts throw
                // before the listener is called.
                val key: Int = b.first as Int
                val item: Item? = b.second as Item?
                collector.onError(key, item, c)
            }
            6 -> {
                val a: Holder = first as Holder
                val b: Track? = second as Track?
                val c: Provider? = third as Provider?
                a.deliver(b, c)
            }
            7 -> {
                val target: ErrorTarget = first as ErrorTarget
                val listener: Listener = second as Listener
                val error: Exception? = third as Exception?
                listener.onError(target.index, target.item, error)
            }
            8 -> {
                val a: ViewHolder = first as ViewHolder
                val b: String? = second as String?
                val session: Session = third as Session
                val channelHolder: ChannelHolder = a.owner.channel
                // The name is stored before the session result is handled, so it changes even when
                // there is no result.
                channelHolder.name = b
                // A non-null result is put into the registry under the session id, replacing any
                // entry already stored under that id, and the remote session is flagged dirty.
                session.result()?.let { entry ->
                    val remoteSession = channelHolder.session
                    val registry = remoteSession.registry
                    val key = session.id()
                    registry.state.entries.put(key, entry)
                    remoteSession.dirty = true
                }
                // Refresh runs whether or not a result was stored.
                channelHolder.session.refresh()
            }
            9 -> {
                val a: Writer = first as Writer
                val b: ByteArray? = second as ByteArray?
                try {
                    // Any exception from the write stays in this branch and is never passed to the
                    // caller.
                    a.output.write(b)
                } catch (e: Exception) {
                    // A failed write is not rethrown; it is logged while the owner is still open.
                    if (!a.owner.closed) {
                        a.owner.logger.log(Level.WARNING, "Failed to write to the output stream", e)
                    }
                }
            }
            10 -> {
                val target: EventTarget = first as EventTarget
                val sink: Sink = second as Sink
                val result: Result? = third as Result?
                sink.onEvent(target.index, target.item, result)
            }
            12 -> {
                val scheduler: Scheduler = first as Scheduler
                val job: Job = second as Job
                // Only the job is used; the job runs on the current thread.
                job.execute()
            }
            13 -> {
                val a: Holder = first as Holder
                val b: Track? = second as Track?
                val c: Provider? = third as Provider?
                a.deliver(b, c)
            }
            14 -> {
                val checker: Checker = first as Checker
                val context: Context? = second as Context?
                val taskSource: TaskCompletionSource<Any?> = third as TaskCompletionSource<Any?>
                // The context is checked against the minimum version held by `Versions`.
                val minimumVersion: Int = Versions.minimum
                val result: Int = checker.checkAvailability(context, minimumVersion)
                // Zero means the services are usable, and the task gets a new client. Any other
                // code fails the task with a matching message; for example, result 2 appends "The
                // installed version of Google Play services is out of date."
                if (result == 0) {
                    taskSource.setResult(SafetyClients.create(context))
                } else {
                    taskSource.setException(
                        IllegalStateException(
                            "SafetyNet unavailable; unable to connect to Google Play Services: " +
                                when (result) {
                                    1 -> "Google Play services is missing on this device."
                                    2 -> "The installed version of Google Play services is out of date."
                                    3 -> "The installed version of Google Play services has been disabled on this device."
                                    9 -> "The version of the Google Play services installed on this device is not authentic."
                                    18 -> "Google Play services is currently being updated on this device."
                                    else -> "Unknown error."
                                }
                        )
                    )
                }
            }
            15 -> {
                val a: Reporter = first as Reporter
                val b: Throwable? = second as Throwable?
                val c: Map<*, *>? = third as Map<*, *>?
                val controller = a.controller
                // The thread and time are taken when this runs, not when the throwable was
                // created.
                val thread: Thread = Thread.currentThread()
                val now: Long = System.currentTimeMillis()
                val guard = controller.guard
                // Persisting is skipped while a guard exists and its handling flag is set, so a
                // non-fatal report made during that time is dropped.
                val shouldPersist = guard == null || !guard.handling.get()
                if (shouldPersist) {
                    // Milliseconds are cut down to whole seconds, e.g. 12_345 ms becomes 12.
                    val timestampSec: Long = now / 1000
                    val sessionId: String? = controller.currentSessionId()
                    val logger = Logger.instance
                    // Without an open session the event is dropped and only a warning is logged.
                    if (sessionId == null) {
                        logger.warn("Tried to write a non-fatal exception while no session was open.", null)
                    } else {
                        val eventData = EventMeta(sessionId, timestampSec, c)
                        val writer = controller.writer
                        logger.debug("Persisting non-fatal event for session " + sessionId)
                        // The throwable is written with the "error" type and the current thread,
                        // together with the session id, seconds timestamp and map `c`.
                        writer.persist(b, thread, "error", eventData, false)
                    }
                }
            }
            16 -> {
                val a: Handler = first as Handler
                val b: Intent? = second as Intent?
                val c: TaskCompletionSource<Any?> = third as TaskCompletionSource<Any?>
                try {
                    // The `finally` settles the task even when handling throws. That exception
                    // still leaves `run` after the result has been set.
                    a.handle(b)
                } finally {
                    c.setResult(null)
                }
            }
            17 -> {
                val a: Store = first as Store
                val b: String? = second as String?
                val c: Config? = third as Config?
                val d = a.holder
                // With no analytics connector available, nothing is logged and the choice map is
                // left unchanged.
                val analytics: Analytics? = d.connector.get()
                if (analytics != null) {
                    // `c` must be non-null here. Logging stops if either the experiments or the
                    // values object is empty.
                    val experiments = c!!.experiments
                    if (experiments.length() < 1) return
                    if (c.values.length() < 1) return

                    // A key with no experiment object, or an empty choice id, logs nothing.
                    val jsonExperiment = experiments.optJSONObject(b) ?: return
                    val armId = jsonExperiment.optString("choiceId")
                    if (!armId.isEmpty()) {
                        val choices = d.choices
                        // The compare-and-store runs under the map's lock, so the same key and
                        // choice id are logged only once, even across threads. A repeat of the
                        // recorded choice returns early.
                        synchronized(choices) {
                            val current = choices[b]
                            if (armId == current) return
                            choices[b] = armId
                        }
                        val bundle = Bundle()
                        bundle.putString("arm_key", b)
                        bundle.putString("arm_value", c.values.optString(b))
                        bundle.putString("personalization_id", jsonExperiment.optString("personalizationId"))
                        // A missing "armIndex" is recorded as -1.
                        bundle.putInt("arm_index", jsonExperiment.optInt("armIndex", -1))
                        bundle.putString("group", jsonExperiment.optString("group"))
                        val al = analytics as AnalyticsImpl
                        al.logEvent(bundle, "fp", "personalization_assignment")
                        // A second event records just the choice id under "_fpid".
                        val expBundle = Bundle()
                        expBundle.putString("_fpid", armId)
                        al.logEvent(expBundle, "fp", "_fpc")
                    }
                }
            }
            18 -> {
                val a: Auth = first as Auth
                val b: Callback = second as Callback
                val c: Boolean? = third as Boolean?
                val user = Users.currentUser(a)
                // With no current user the callback gets an error and no token call is made.
                if (user == null) {
                    b.error(FontProviders.noUserError())
                } else {
                    try {
                        // `c` must be non-null; it is the force-refresh flag passed on with the
                        // user.
                        val forceRefresh: Boolean = c!!
                        // Blocks until the auth task finishes. Any failure, including one thrown
                        // by `Tasks.await`, is caught below and reported through `b.error`.
                        val result = Tasks.await(
                            FirebaseAuth.getInstance(AppHandle.byName(user.appName))
                                .h(user, forceRefresh)
                        )
                        // The result is converted to a map before it is passed to the callback.
                        val formatted = Mappers.toMap(result)
                        b.success(formatted)
                    } catch (ex: Exception) {
                        b.error(FontProviders.toError(ex))
                    }
                }
            }
            19 -> {
                val a: CorePlugin = first as CorePlugin
                val b: AppHandle = second as AppHandle
                val c: TaskCompletionSource<Any?> = third as TaskCompletionSource<Any?>
                try {
                    val builder = Record()
                    // `ensureActive` is called on the handle before each of the name and options
                    // reads.
                    b.ensureActive()
                    builder.name = b.name
                    b.ensureActive()
                    builder.options = CorePlugin.toOptions(b.options)
                    builder.dataCollection = b.isDataCollectionEnabled()
                    // Blocks until the plugin constants for this app are ready. The result is cast
                    // to a nullable string-keyed map.
                    val pluginConstants = Tasks.await(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(b)
                    ) as Map<String, Any>?
                    builder.constants = pluginConstants
                    val result = AppInfo()
                    // Each required field is checked, and a null throws `IllegalStateException`.
                    // The catch turns that into a failed task instead of a partly filled
                    // `AppInfo`.
                    val name = builder.name ?: throw IllegalStateException("Nonnull field \"name\" is null.")
                    result.name = name
                    val options = builder.options ?: throw IllegalStateException("Nonnull field \"options\" is null.")
                    result.options = options
                    result.dataCollectionEnabled = builder.dataCollection
                    val constants = pluginConstants ?: throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    result.pluginConstants = constants
                    c.setResult(result)
                } catch (e: Exception) {
                    c.setException(e)
                }
            }
            20 -> {
                val a: AppPlugin = first as AppPlugin
                val b: TaskCompletionSource<Any?> = second as TaskCompletionSource<Any?>
                val c: AppHandle? = third as AppHandle?
                try {
                    // The result object pairs the plugin with the nullable app handle.
                    val appMap = ResultHolder(a, c)
                    b.setResult(appMap)
                } catch (e: Exception) {
                    b.setException(e)
                }
            }
            21 -> {
                val a: ConfigPlugin = first as ConfigPlugin
                val b: AppHandle = second as AppHandle
                val c: TaskCompletionSource<Any?> = third as TaskCompletionSource<Any?>
                try {
                    val rcService: ConfigComponent =
                        b.get(ConfigComponent::class.java) as ConfigComponent
                    val instance = rcService.getDefault()
                    val dataMap = ConfigPlugin.toMap(instance)
                    // `HashMap`'s copy constructor makes a new map, so adding "parameters" leaves
                    // `dataMap` unchanged.
                    val output = HashMap<Any?, Any?>(dataMap)
                    output["parameters"] = ConfigPlugin.toParameters(instance.getAll())
                    c.setResult(output)
                } catch (e: Exception) {
                    c.setException(e)
                }
            }
            22 -> {
                val a: Map<String, Any?> = first as Map<String, Any?>
                val b: config.ConfigInstance = second as config.ConfigInstance
                val c: TaskCompletionSource<Any?> = third as TaskCompletionSource<Any?>
                try {
                    val signals = b0_2(1)
                    // Values are stored as strings: a `Long` or `Double` uses its `toString`, and
                    // an `Int` is widened first, so 5 becomes "5" and 1.5 becomes "1.5". A null is
                    // kept as null, and values of any other type, such as `Boolean`, are skipped.
                    for (entry in a.entries) {
                        when (val value = entry.value) {
                            is String -> {
                                signals.a[entry.key] = value
                            }
                            is Long -> {
                                signals.a[entry.key] = value.toString()
                            }
                            is Int -> {
                                signals.a[entry.key] = value.toLong().toString()
                            }
                            is Double -> {
                                signals.a[entry.key] = value.toString()
                            }
                            null -> {
                                signals.a[entry.key] = null
                            }
                        }
                    }
                    val values = ValueSet(signals)
                    val call = ConfigCall(b, values, 6)
                    val executor = b.executor
                    // The call runs on the instance's own executor. This thread waits for it and
                    // settles `c` with null only after it succeeds; a failure goes to
                    // `setException`.
                    val pending = Tasks.call(executor, call)
                    Tasks.await(pending)
                    c.setResult(null)
                } catch (e: Exception) {
                    c.setException(e)
                }
            }
            23 -> {
                val a: MessagingPlugin = first as MessagingPlugin
                val b: Map<String, Any?> = second as Map<String, Any?>
                val c: TaskCompletionSource<Any?> = third as TaskCompletionSource<Any?>
                try {
                    val messaging: FirebaseMessaging = FirebaseMessaging.c()
                    // A missing "enabled" entry throws `NullPointerException`, and a non-`Boolean`
                    // value throws `ClassCastException`. Both end in `c.setException`.
                    val enabledObj: Any? = b["enabled"]
                    Objects.requireNonNull(enabledObj)
                    val enabled: Boolean = enabledObj as Boolean
                    messaging.i(enabled)
                    // The result pairs the plugin with the messaging instance.
                    val appMap = ResultHolder(a, messaging)
                    c.setResult(appMap)
                } catch (e: Exception) {
                    c.setException(e)
                }
            }
            24 -> {
                val a: FieldHolder = first as FieldHolder
                // This path always fails.
                throw NullPointerException()
            }
            else -> {
                // token 11 and any other value
                val handler: RequestHandler = first as RequestHandler
                // View and request may be null. The handler passes itself to its api along with
                // them and a new reply callback.
                val view: WebView? = second as WebView?
                val request: WebResourceRequest? = third as WebResourceRequest?
                val reply = ReplyCallback(26)
                handler.api.onRequest(handler, view, request, reply)
            }
        }
    }
}
