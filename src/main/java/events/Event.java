package events;

/**
 * An event that an EventDispatcher delivers.
 */
public class Event {
}
