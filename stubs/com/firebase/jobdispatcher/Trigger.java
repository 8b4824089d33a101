// Stand-in for Firebase JobDispatcher's Trigger (com.firebase:firebase-jobdispatcher, not served):
// the execution window of a Job, in seconds.
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * The job may run from windowStart to windowEnd seconds from now; a recurring job repeats every
     * windowEnd seconds, anywhere in the last (windowEnd - windowStart) seconds of each period.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad execution window " + windowStart + ".." + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }
}
