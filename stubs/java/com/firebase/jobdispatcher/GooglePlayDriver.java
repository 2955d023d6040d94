// Stand-in for Firebase JobDispatcher (not served here): instead of Google Play services, the
// device's own JobScheduler runs the jobs.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver implements Driver {

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = job.getTag().hashCode();
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(id) != null)
            return 0;
        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(mContext, job.getService()));
        Trigger.ExecutionWindow window = job.getTrigger();
        // This stub never reads the job's lifetime, so a FOREVER job is not kept across a reboot
        // as the library keeps it. A recurring job here repeats every windowEnd seconds and
        // ignores the window's start.
        if (job.isRecurring())
            info.setPeriodic(window.getWindowEnd() * 1000L);
        else
            info.setMinimumLatency(window.getWindowStart() * 1000L).setOverrideDeadline(window.getWindowEnd() * 1000L);
        for (int constraint : job.getConstraints())
            if (constraint == Constraint.ON_ANY_NETWORK)
                info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        if (job.getRetryStrategy() == RetryStrategy.DEFAULT_EXPONENTIAL)
            info.setBackoffCriteria(30_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS ? 0 : 1;
    }
}
