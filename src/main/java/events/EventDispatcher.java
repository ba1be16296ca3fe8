/*
 * Passes each event or dispatch item to all subscribers synchronously, on the caller's thread.
 */
package events;

import eventdata.DispatchItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Delivers events and dispatch items to every subscriber, in the order they subscribed.
 */
public final class EventDispatcher {
    public final List<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();

    public void dispatch(Event event) {
        deliver(event);
    }

    public void dispatch(DispatchItem item) {
        deliver(item);
    }

    private void deliver(Object value) {
        // Iterates a snapshot, so subscribing during a delivery affects only later deliveries; a
        // subscriber that throws stops delivery to the rest.
        for (Consumer<Object> subscriber : subscribers) {
            subscriber.accept(value);
        }
    }
}
