/*
 * Declares the two outcomes of a finished Future: its value or its failure.
 */
package callbacks;

/**
 * Receives the outcome of a finished Future.
 */
public interface ResultCallback {
    void onSuccess(Object value);

    void onFailure(Throwable t);
}
