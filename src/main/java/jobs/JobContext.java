/*
 * Keeps the handler of a finished job, typed as Object for callers to cast.
 */
package jobs;

/**
 * A finished job's context: the handler (a measurement.JobHandler) that ends the job.
 */
public final class JobContext {
    public final Object handler;

    public JobContext(Object handler) {
        this.handler = handler;
    }
}
