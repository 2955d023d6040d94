// Stand-in for Firebase JobDispatcher (not served here): the running job, as the device's
// scheduler handed it.
package com.firebase.jobdispatcher;

public class JobParameters {

    final android.app.job.JobParameters mParameters;

    JobParameters(android.app.job.JobParameters parameters) {
        mParameters = parameters;
    }

    public int getJobId() {
        return mParameters.getJobId();
    }
}
