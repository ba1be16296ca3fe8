package measurement;

/**
 * Analytics as the host app provides it.
 */
public interface Analytics {
}
