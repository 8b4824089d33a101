// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher, not served):
// this driver schedules through Android's own JobScheduler instead of Google Play services.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

public final class GooglePlayDriver {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    private final Context context;
    private final JobScheduler scheduler;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.scheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** One JobScheduler id per tag, so a tag names one job. */
    static int jobId(String tag) {
        return tag.hashCode();
    }

    /** Returns true when the job is scheduled (or, without replaceCurrent, already was). */
    boolean schedule(Job job) {
        int id = jobId(job.tag);
        if (!job.replaceCurrent && pending(id)) {
            return true;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, job.tag);
        JobInfo.Builder b = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == Lifetime.FOREVER)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
        long startMs = job.trigger.windowStart * 1000L;
        long endMs = job.trigger.windowEnd * 1000L;
        if (job.recurring) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                b.setPeriodic(endMs, endMs - startMs);
            } else {
                b.setPeriodic(endMs);
            }
        } else {
            b.setMinimumLatency(startMs).setOverrideDeadline(endMs);
        }
        for (int constraint : job.constraints) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        return scheduler.schedule(b.build()) == JobScheduler.RESULT_SUCCESS;
    }

    private boolean pending(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return scheduler.getPendingJob(id) != null;
        }
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (info.getId() == id) {
                return true;
            }
        }
        return false;
    }

    void cancel(String tag) {
        scheduler.cancel(jobId(tag));
    }
}
