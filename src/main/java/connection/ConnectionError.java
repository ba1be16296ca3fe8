/*
 * Carries the integer failure code of a measurement service connection attempt.
 */
package connection;

/**
 * Why the measurement service connection failed; code 7777 means the connection may be retried.
 */
public final class ConnectionError {
    public final int code;

    public ConnectionError(int code) {
        this.code = code;
    }
}
