/*
 * Serializes tasks over a shared target. Producers add tasks to a lock-free queue, and
 * workerCount, always 0 or 1, records whether a drain is claimed. Whoever claims the count starts
 * one drain runnable, and pollTask releases the claim only when the queue stays empty.
 */
package dispatch;

import measurement.DispatchRunnable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Runs queued tasks one at a time on its target: at most one drain runnable (kind 20) runs.
 */
public final class SerialDispatcher {
    private static final AtomicIntegerFieldUpdater<SerialDispatcher> WORKER_COUNT = AtomicIntegerFieldUpdater.newUpdater(SerialDispatcher.class, "workerCount");
    public final DispatchTarget target;
    public final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
    /**
     * Must stay a volatile int: the field updater requires that and throws when the class
     * initializes otherwise.
     */
    public volatile int workerCount;

    public SerialDispatcher(DispatchTarget target) {
        this.target = target;
    }

    /**
     * Queues the task and, when no drain runs, starts one with the first queued task.
     */
    public void dispatch(Runnable task) {
        queue.add(task);
        // Only the caller that moves the count from 0 to 1 starts a drain; other callers leave
        // their task for the drain already running.
        if (WORKER_COUNT.compareAndSet(this, 0, 1)) {
            Runnable first = pollTask();
            // Null means the queue was emptied meanwhile; pollTask has then already released the
            // claim.
            if (first != null) {
                target.dispatch(this, new DispatchRunnable(this, first, 20));
            }
        }
    }

    /**
     * The next task, or null when the queue is empty and no task came in meanwhile.
     */
    public Runnable pollTask() {
        while (true) {
            Runnable task = queue.poll();
            if (task != null) {
                return task;
            }
            WORKER_COUNT.decrementAndGet(this);
            // The claim is released and then the queue rechecked. A task added after the failed
            // poll but before the decrement saw count 1 and started nothing, so it is taken here
            // by reclaiming. If another dispatch reclaimed first, that dispatch owns the drain and
            // null is returned.
            if (queue.isEmpty() || !WORKER_COUNT.compareAndSet(this, 0, 1)) {
                return null;
            }
        }
    }
}
