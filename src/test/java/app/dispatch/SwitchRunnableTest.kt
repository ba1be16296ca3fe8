/*
 * Robolectric tests for SwitchRunnable tokens 0 to 13 and 24, plus an unknown token, with one
 * receiver type per token. The shared fixtures are a two-item player at position 1, a
 * ContextHolder over it, and recorder. recorder appends each onError and onEvent call to calls as
 * an index, item and value list, and several tests then compare calls in order.
 */
package app.dispatch

import analytics.*
import android.app.Activity
import android.content.*
import android.content.pm.*
import android.database.*
import android.graphics.*
import android.net.*
import android.view.*
import android.widget.*
import callback.*
import channel.*
import channel.Writer
import collect.*
import drm.*
import emoji.*
import events.*
import io.flutter.plugin.common.MethodChannel
import java.io.*
import java.util.concurrent.*
import media.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import player.*
import source.*
import transition.*
import webview.*
import work.*

@RunWith(RobolectricTestRunner::class)
class SwitchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    private val item = Item()
    private val calls = ArrayList<List<Any?>>()
    private val player = PlayerImpl(listOf(item, Item()), 1)
    private val holder = ContextHolder(player, Builder())
    private val recorder = object : Listener, Sink {
        override fun onError(index: Int, item: Item?, error: Exception?) { calls += listOf(index, item, error) }
        override fun onEvent(index: Int, item: Item?, result: Result?) { calls += listOf(index, item, result) }
    }

    private fun run(a: Any?, b: Any?, c: Any?, token: Int) = SwitchRunnable(a, b, c, token).run()

    // Resets the static Dart handler so that one test's handler never sees another test's calls.
    @After fun detachDart() { MethodChannel.dart = null }

    // Answers every query with one row holding the bytes 7 and 8.
    class FontProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("font")).apply { addRow(arrayOf(byteArrayOf(7, 8))) }
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    // Clears calls so only this load's callback counts. awaitTermination returns true only after
    // the executor is shut down, so token 0 must shut it down once the load ends. single() then
    // demands exactly one callback.
    private fun loadFont(): List<Any?> {
        calls.clear()
        val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        run(FontLoader(app), object : LoadCallback {
            override fun onLoaded(font: ByteArray) { calls += font.toList() }
            override fun onFailure(error: Throwable) { calls += listOf(error.message) }
        }, executor, 0)
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        return calls.single()
    }

    @Test fun token0() {
        // With no provider registered, the failure callback gets the not-available message.
        assertEquals(listOf("EmojiCompat font provider not available on this device."), loadFont())
        // The authority fonts and the FLAG_SYSTEM flag match what FontProviders.findProvider looks
        // for.
        val info = ProviderInfo().apply { authority = "fonts"; applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM } }
        Robolectric.buildContentProvider(FontProvider::class.java).create(info)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent("androidx.content.action.LOAD_EMOJI_FONT"), ResolveInfo().apply { providerInfo = info })
        assertEquals(listOf<Byte>(7, 8), loadFont())
    }

    @Test fun tokens1And2() {
        val parent = FrameLayout(app)
        val child = View(app)
        parent.addView(child)
        // The child is removed inside a view transition. After token 1 it must have no parent, and
        // the operation's only pending set must be complete.
        parent.startViewTransition(child)
        parent.removeView(child)
        val operation = TransitionImpl()
        run(parent, child, TransitionSet(TransitionInfo(operation)), 1)
        assertEquals(listOf(null, true), listOf(child.parent, operation.completed))
        // Token 2 is only checked to run without throwing.
        run(operation, operation, FragmentTransition(), 2)
    }

    @Test fun token3() {
        // The activity's content view is attached, so setEpicenter does fill the rect.
        val view = Robolectric.buildActivity(Activity::class.java).setup().get().requireViewById<View>(android.R.id.content)
        val rect = Rect()
        run(FocusHelper(), view, rect, 3)
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        assertEquals(Rect(at[0], at[1], at[0] + view.width, at[1] + view.height), rect)
    }

    @Test fun token4() {
        val queue = player.resolve()
        // Two identical runs end in the same state. head and active hold the queue's first item,
        // and target and window follow the arguments.
        for (i in 1..2) run(Delegate(holder), SupportFragment(queue), queue[1], 4)
        assertEquals(listOf(queue, item, queue[1], item, queue), holder.builder.run { listOf(items, head, target, active, window) })
        // An empty queue with a null target empties items but leaves head and target as the
        // earlier runs set them.
        run(Delegate(holder), SupportFragment(emptyList()), null, 4)
        assertEquals(listOf(emptyList<Item>(), item, queue[1]), holder.builder.run { listOf(items, head, target) })
    }

    @Test fun tokens5To7And13() {
        holder.listeners += recorder
        // The lambda records track and provider pairs, which tokens 6 and 13 produce.
        val tracks = Holder(PlayerHolder(holder)) { track, provider -> calls += listOf(track, provider) }
        val failure = IOException()
        val track = Track()
        // Token 5 ends in an onError call on the registered recorder, carrying the pair's index
        // and item and the failure.
        run(tracks, android.util.Pair(3, item), failure, 5)
        run(tracks, track, null, 6)
        run(ErrorTarget(2, item), recorder, null, 7)
        run(tracks, null, null, 13)
        // Order matters: there is one entry per run, in run order.
        assertEquals(listOf(listOf(3, item, failure), listOf(track, null), listOf(2, item, null), listOf(null, null)), calls)
    }

    @Test fun token8() {
        val channel = ChannelHolder(RemoteSession { calls += listOf(it.dirty) })
        val view = ViewHolder(ChannelOwner(channel))
        // Session s0 has no entry, so only s1's entry remains. The channel ends with the last
        // name, and the two RemoteSession callbacks report dirty as false and then true.
        run(view, "old", Session("s0", null), 8)
        run(view, "name", Session("s1", "entry"), 8)
        assertEquals(listOf("name", mapOf("s1" to "entry")), listOf(channel.name, channel.session.registry.state.entries))
        assertEquals(listOf(listOf(false), listOf(true)), calls)
    }

    @Test fun tokens9To12() {
        val output = ByteArrayOutputStream()
        // Token 9 writes the given bytes to the stream.
        run(Writer(output, WriterOwner()), byteArrayOf(1, 2), null, 9)
        assertArrayEquals(byteArrayOf(1, 2), output.toByteArray())
        val result = Result()
        run(EventTarget(1, item), recorder, result, 10)
        // The job runs on the calling thread, so the recorded thread is the test thread.
        run(Scheduler(), Job { calls += listOf(Thread.currentThread()) }, null, 12)
        assertEquals(listOf(listOf(1, item, result), listOf(Thread.currentThread())), calls)
    }

    // Token 24, given a bare FieldHolder and null arguments, throws NullPointerException.
    @Test(expected = NullPointerException::class) fun token24() = run(FieldHolder(), null, null, 24)

    @Test fun token11AndOthers() {
        val handler = RequestHandler(7, RequestApi(MethodChannel("web")))
        // With no Dart handler set, the unknown token must still leave exactly one ReplyCallback
        // log entry.
        run(handler, null, null, 99)
        assertEquals(1, ShadowLog.getLogsForTag("ReplyCallback").size)
        MethodChannel.dart = MethodChannel.DartHandler { channel, method, args -> calls += listOf(channel, method, args) }
        // Only this run reaches the handler set just above. The id goes as a Long, and the fields
        // of the null request go as nulls.
        run(handler, null, null, 11)
        assertEquals(listOf("web", "onRequest", listOf(7L, null, null, null)), calls.single())
    }
}
