// Stand-in for Firebase JobDispatcher (not served here): when a job runs.
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /** Between [windowStart] and [windowEnd] seconds from now (for a recurring job, every [windowEnd] seconds). */
    public static ExecutionWindow executionWindow(int windowStart, int windowEnd) {
        return new ExecutionWindow(windowStart, windowEnd);
    }

    public static class ExecutionWindow {
        private final int mWindowStart;
        private final int mWindowEnd;

        ExecutionWindow(int windowStart, int windowEnd) {
            mWindowStart = windowStart;
            mWindowEnd = windowEnd;
        }

        public int getWindowStart() {
            return mWindowStart;
        }

        public int getWindowEnd() {
            return mWindowEnd;
        }
    }
}
