/*
 * Runs posted tasks one at a time, in posting order, on a single executor thread, and checks that
 * a caller is on that thread.
 */
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkerThread extends RuntimeComponent {
    private Thread thread;
    private ExecutorService executor;

    public WorkerThread(MeasurementRuntime owner) {
        super(owner);
    }

    @Override
    public void initialize() {
        // The factory records every thread it makes, including a replacement after a task throws.
        // Before the first post no thread exists, so the check fails.
        executor = Executors.newSingleThreadExecutor(task -> thread = new Thread(task, "measurement-worker"));
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    @Override
    public void checkOnWorkerThread() {
        common.CommonUtils.checkState("Not on the worker thread", Thread.currentThread() == thread);
    }
}
