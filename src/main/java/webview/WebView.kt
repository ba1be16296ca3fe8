/*
 * Bridges WebView requests to Dart. RequestApi invokes onRequest on the channel, and ReplyCallback
 * ignores successes and logs failures.
 */
package webview

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.flutter.plugin.common.MethodChannel

class FieldHolder

/** The web request hook [id]; [api] carries its requests to Dart. */
class RequestHandler(val id: Long, val api: RequestApi)

/** Sends web requests to Dart over [channel]. */
class RequestApi(private val channel: MethodChannel) {
    /**
     * The arguments go as one list of id, URL, method and headers. A null request sends null for
     * the last three.
     */
    fun onRequest(handler: RequestHandler, view: WebView?, request: WebResourceRequest?, reply: MethodChannel.Result) =
        channel.invoke("onRequest", listOf(handler.id, request?.url?.toString(), request?.method, request?.requestHeaders), reply)
}

/** Dart's reply to a call of [kind]: the answer is not needed, an error is logged. */
class ReplyCallback(private val kind: Int) : MethodChannel.Result {
    override fun success(result: Any?) = Unit

    override fun error(code: String?, message: String?, details: Any?) {
        // details is dropped; only kind, code and message reach the log.
        Log.e("ReplyCallback", "Reply $kind failed: $code $message")
    }
}
