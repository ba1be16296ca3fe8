// Stand-in for the measurement library's upload job service (outside code): the system starts it for the job that UploadEligibility schedules, and it ends the job through kind 13.
package com.google.android.gms.measurement;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;

import jobs.JobContext;
import measurement.DispatchRunnable;
import measurement.JobHandler;

public class AppMeasurementJobService extends JobService implements JobHandler {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Handler(getMainLooper()).post(new DispatchRunnable(params, new JobContext(this), 13));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void finishJob(JobParameters params) {
        jobFinished(params, false);
    }
}
