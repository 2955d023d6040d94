// Stand-in for Firebase JobDispatcher (not served here): a job's description.
package com.firebase.jobdispatcher;

public class Job {

    private final Builder mBuilder;

    private Job(Builder builder) {
        mBuilder = builder;
    }

    public Class<? extends JobService> getService() {
        return mBuilder.mService;
    }

    public String getTag() {
        return mBuilder.mTag;
    }

    public boolean isRecurring() {
        return mBuilder.mRecurring;
    }

    public int getLifetime() {
        return mBuilder.mLifetime;
    }

    public Trigger.ExecutionWindow getTrigger() {
        return mBuilder.mTrigger;
    }

    public boolean shouldReplaceCurrent() {
        return mBuilder.mReplaceCurrent;
    }

    public int getRetryStrategy() {
        return mBuilder.mRetryStrategy;
    }

    public int[] getConstraints() {
        return mBuilder.mConstraints;
    }

    public static class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private boolean mRecurring;
        private int mLifetime = Lifetime.UNTIL_NEXT_BOOT;
        private Trigger.ExecutionWindow mTrigger = Trigger.executionWindow(0, 30);
        private boolean mReplaceCurrent;
        private int mRetryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] mConstraints = new int[0];

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mLifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger.ExecutionWindow trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(int retryStrategy) {
            mRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            mConstraints = constraints;
            return this;
        }

        /**
         * build() checks nothing in this stub, so a job without a service or tag still builds,
         * unlike the library, whose build() validates the job. The job also reads this builder's
         * fields, so later setter calls change a job already built.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
