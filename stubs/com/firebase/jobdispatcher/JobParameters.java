// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase:firebase-jobdispatcher, not served):
// the running job as JobService sees it, wrapping Android's android.app.job.JobParameters.
package com.firebase.jobdispatcher;

public final class JobParameters {
    final android.app.job.JobParameters platformParams;

    JobParameters(android.app.job.JobParameters platformParams) {
        this.platformParams = platformParams;
    }

    /** The tag the job was built with (kept in the JobInfo extras by GooglePlayDriver). */
    public String getTag() {
        return platformParams.getExtras().getString(GooglePlayDriver.EXTRA_TAG);
    }
}
