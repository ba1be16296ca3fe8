package measurement;

/**
 * Sees the events that the event manager logs; at most one is set.
 */
public interface EventInterceptor {
}
