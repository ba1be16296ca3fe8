/*
 * Declares the single callback that ends a job identified by its JobParameters.
 */
package measurement;

import android.app.job.JobParameters;

/**
 * Ends a job that the job service started.
 */
public interface JobHandler {
    void finishJob(JobParameters params);
}
