// Stand-in for Firebase JobDispatcher's JobService (com.firebase:firebase-jobdispatcher, not served):
// an Android JobService (declare the subclass with android.permission.BIND_JOB_SERVICE) that hands
// each started job on to onStartJob(JobParameters) with the dispatcher's own parameter type.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    /** Return true while work goes on asynchronously; it must then call jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** Return true to have the job run again. */
    public abstract boolean onStopJob(JobParameters job);

    /** Ends the job; needsReschedule retries it with the job's RetryStrategy. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.platformParams, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
