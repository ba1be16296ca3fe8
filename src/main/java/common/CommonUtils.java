/*
 * Holds static precondition checks and a helper that reads a Future that has already completed.
 */
package common;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null value");
        }
        return value;
    }

    public static void checkState(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The value of a future that is already done, waiting through interrupts; a cancelled future
     * throws CancellationException.
     */
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // The done check comes first, so get cannot block; a pending future throws
        // IllegalStateException instead.
        checkState("Future is not done: " + future, future.isDone());
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    // The interrupt is remembered and get is retried; the future is done, so the
                    // next get returns at once.
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                // Restores the interrupt flag on exit, whether get returned or threw, so callers
                // still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }
}
