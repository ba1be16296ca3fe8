/*
 * MeasurementRuntime implements this: prepare checks its worker, and getScheduler returns it.
 */
package measurement;

/**
 * What a delayed task runs on: the host makes sure its worker is ready and hands it out.
 */
public interface SchedulerHost {
    /**
     * Throws IllegalStateException unless the scheduler exists and is initialized.
     */
    void prepare();

    WorkerThread getScheduler();
}
