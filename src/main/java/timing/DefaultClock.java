package timing;

/** The runtime's wall clock. */
public final class DefaultClock {
}
