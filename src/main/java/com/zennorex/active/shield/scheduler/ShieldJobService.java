/*
 * Runs the FirebaseJobDispatcher jobs scheduled by ActiveShieldAlarm, dispatching on the job tag
 * to a heartbeat send, a threat scan start or a violation report. The heartbeat and violation work
 * finish asynchronously and report back through callbacks that call jobFinished, asking for a
 * reschedule when sending failed.
 */
package com.zennorex.active.shield.scheduler;

import android.content.Context;
import android.text.TextUtils;

import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.scan.ScanService;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.calveria.log.KLog;

public class ShieldJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {

        if (!TextUtils.isEmpty(job.getTag())) {

            switch (job.getTag()) {
                case ActiveShieldAlarm.HEART_BEAT_JOB_TAG:
                    KLog.d("Running heart-beat");

                    new HeartbeatService.HeartBeatTask(sent -> {
                        KLog.d("calling jobFinished (heart beat) with value -> " + (!sent));
                        // needsReschedule is the negation of sent, so a failed heartbeat is
                        // retried under the job's exponential retry strategy.
                        jobFinished(job, !sent);
                    }).execute(getApplicationContext());
                    break;
                case ActiveShieldAlarm.THREAT_SCAN_JOB_TAG:
                    KLog.d("Waking up to check threats ...");
                    ScanService.Start(getApplicationContext(), false);
                    // The scan is only started here; the job is reported done straight away,
                    // without waiting for the scan to end.
                    jobFinished(job, false);
                    break;
                case ActiveShieldAlarm.VIOLATION_SYNC_JOB_TAG:
                    KLog.d("Running violation sync");

                    ViolationService.ViolationReportTask.Result status = new ViolationService.ViolationReportTask.Result() {
                        @Override
                        public void sentStatus(boolean status) {
                            KLog.d("calling jobFinished (violation sync) with value -> " + (!status));
                            jobFinished(job, !status);
                        }
                    };

                    new ViolationService.ViolationReportTask(status, null)
                            .execute(getApplicationContext());
                    break;

            }
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {

        KLog.d("Stopping " + job.getTag());

        // Returning true asks the dispatcher to reschedule the interrupted job.
        return true;
    }
}
