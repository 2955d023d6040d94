// Stand-in for Firebase JobDispatcher (not served here): a job's service, run by the device's
// JobScheduler (declare it with android.permission.BIND_JOB_SERVICE).
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    /** True while work goes on after the return; call jobFinished() when it ends. */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.mParameters, needsReschedule);
    }
}
