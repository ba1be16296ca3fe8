package measurement;

/**
 * The context the measurement service hands to the upload controller; the config keeps it.
 */
public final class ServiceContext {
}
