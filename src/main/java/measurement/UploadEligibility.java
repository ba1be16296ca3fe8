/*
 * Checks whether the app declares the measurement job service, and schedules the upload job on it.
 * Scheduling uses the JobScheduler that initialize fetches from the runtime's context.
 */
package measurement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.measurement.zzih;

public final class UploadEligibility extends RuntimeComponent {
    static final String JOB_SERVICE = "com.google.android.gms.measurement.AppMeasurementJobService";
    static final int UPLOAD_JOB_ID = 119002;
    private JobScheduler jobScheduler;

    public UploadEligibility(MeasurementRuntime owner) {
        super(owner);
    }

    @Override
    protected boolean defersInitialization() {
        return true;
    }

    @Override
    public void initialize() {
        jobScheduler = ((MeasurementRuntime) owner).context.getSystemService(JobScheduler.class);
    }

    public zzih getUploadStatus() {
        // Looks up the component in the app's own package; only whether the lookup succeeds
        // matters.
        try {
            ((MeasurementRuntime) owner).context.getPackageManager().getServiceInfo(jobService(), 0);
            return zzih.CLIENT_UPLOAD_ELIGIBLE;
        } catch (PackageManager.NameNotFoundException e) {
            return zzih.MISSING_JOB_SERVICE;
        }
    }

    public void scheduleUpload(long delayMs) {
        // Because the job id is fixed, a second call replaces the pending job rather than queuing
        // another. setMinimumLatency holds the job back for at least delayMs.
        jobScheduler.schedule(new JobInfo.Builder(UPLOAD_JOB_ID, jobService()).setMinimumLatency(delayMs).build());
    }

    private ComponentName jobService() {
        return new ComponentName(((MeasurementRuntime) owner).context, JOB_SERVICE);
    }
}
