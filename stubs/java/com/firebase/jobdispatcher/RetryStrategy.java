// Stand-in for Firebase JobDispatcher (not served here): how a failed job is retried.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final int DEFAULT_EXPONENTIAL = 1;

    private RetryStrategy() {
    }
}
