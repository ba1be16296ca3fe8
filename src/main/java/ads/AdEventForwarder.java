/*
 * Holds the method channel that carries ad events to Dart; the channel is fixed at construction.
 */
package ads;

import io.flutter.plugin.common.MethodChannel;

/**
 * Passes the app's ad events to Dart over its channel.
 */
public final class AdEventForwarder {
    public final MethodChannel channel;

    public AdEventForwarder(MethodChannel channel) {
        this.channel = channel;
    }
}
