// Stand-in for Firebase JobDispatcher (not served here): what runs the jobs.
package com.firebase.jobdispatcher;

public interface Driver {
    /** Schedules the job; 0 on success. */
    int schedule(Job job);
}
