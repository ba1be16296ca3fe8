// Stand-in for the Flutter engine's channel to Dart (the host): a call that a plugin sends goes to the Dart handler that the app or a test sets.
package io.flutter.plugin.common;

public final class MethodChannel {
    /**
     * Dart's answer to one call.
     */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);
    }

    /**
     * The Dart side: returns its answer to a call, or throws to answer with an error.
     */
    public interface DartHandler {
        Object onMethodCall(String channel, String method, Object arguments) throws Exception;
    }

    /**
     * Set by the app or a test, as a running Dart isolate would be.
     */
    public static volatile DartHandler dart;

    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    /**
     * Sends method and arguments to Dart and gives its answer to result, which may be null.
     */
    public void invoke(String method, Object arguments, Result result) {
        DartHandler handler = dart;
        Object answer;
        try {
            if (handler == null) {
                // With no Dart side this stub answers with an error, where Flutter calls
                // notImplemented, which this Result lacks.
                throw new IllegalStateException("No Dart side attached to channel " + name);
            }
            // The handler runs synchronously on the caller's thread, unlike Flutter's asynchronous
            // reply.
            answer = handler.onMethodCall(name, method, arguments);
        } catch (Exception e) {
            if (result != null) {
                result.error(e.getClass().getSimpleName(), e.getMessage(), null);
            }
            return;
        }
        if (result != null) {
            result.success(answer);
        }
    }
}
