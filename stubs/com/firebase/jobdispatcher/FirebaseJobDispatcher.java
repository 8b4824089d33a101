// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (com.firebase:firebase-jobdispatcher, not served):
// builds jobs and hands them to the driver (here one on Android's JobScheduler).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job, throwing if the scheduler refuses it. */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) {
            throw new IllegalStateException("job " + job.tag + " could not be scheduled");
        }
    }

    public int cancel(String tag) {
        driver.cancel(tag);
        return CANCEL_RESULT_SUCCESS;
    }
}
