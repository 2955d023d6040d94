// Stand-in for Firebase JobDispatcher (not served here): builds jobs and hands them to its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        if (mDriver.schedule(job) != 0)
            throw new IllegalStateException("Job " + job.getTag() + " could not be scheduled");
    }
}
