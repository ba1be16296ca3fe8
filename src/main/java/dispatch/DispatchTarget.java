/*
 * Lets SerialDispatcher hand its drain runnable to any execution mechanism and ask it whether to
 * yield.
 */
package dispatch;

/**
 * Where a SerialDispatcher runs its drain runnables, e.g. an executor.
 */
public interface DispatchTarget {
    /**
     * True when a long drain should give the target's thread back to others.
     */
    boolean isDispatchNeeded();

    void dispatch(SerialDispatcher dispatcher, Runnable runnable);
}
