// Stand-in for Firebase JobDispatcher's RetryStrategy (com.firebase:firebase-jobdispatcher, not served):
// the back-off applied when a job finishes asking to be rescheduled, mapped onto JobInfo's back-off criteria.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {
    /** 30 s initial back-off, doubled on each retry. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL =
            new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

    final int policy;
    final int initialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
