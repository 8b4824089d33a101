/*
 * Schedules three recurring background tasks (a heartbeat, a threat scan and a violation sync)
 * through one of two mechanisms, chosen on each call. When Google Play Services is present, each
 * task becomes a tagged FirebaseJobDispatcher job run by ShieldJobService. Otherwise it becomes a
 * repeating AlarmManager broadcast to the matching receiver. The public tag constants are what
 * ShieldJobService switches on, so the strings here and the case labels there must stay equal. The
 * constructor must run first, because it builds the AlarmManager and dispatcher that every
 * scheduling method uses.
 */
package com.zennorex.active.shield.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.utils.AppUtilities;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.calveria.log.KLog;

public class ActiveShieldAlarm {
    /**
     * Each request code, together with its receiver class, identifies one PendingIntent.
     * Rebuilding it with the same code and target yields an intent equal to the scheduled one,
     * which is what lets cancelThreatAlarm cancel with a fresh instance.
     */
    private static final int HEARTBEAT_REQUEST_CODE = 10465;
    private static final int VIOLATION_REQUEST_CODE = 10588;
    private static final int THREAT_SCAN_REQUEST_CODE = 10589;

    // 3 hours
    private static final int BETTER_VIOLATION_ALARM_INTERVAL = 1000 * 60 * 60 * 3;

    private Context mContext;
    private FirebaseJobDispatcher dispatcher;

    private AlarmManager mAlarmManager;

    private PendingIntent getHeartBeatPendingIntent() {
        Intent intent = new Intent(mContext, HeartbeatAlarmReceiver.class);
        return PendingIntent.getBroadcast(mContext, HEARTBEAT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getViolationSyncPendingIntent() {
        Intent intent = new Intent(mContext, ViolationSyncAlarmReceiver.class);
        return PendingIntent.getBroadcast(mContext, VIOLATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getThreatScanPendingIntent() {
        Intent intent = new Intent(mContext, ThreatScanAlarmReceiver.class);
        return PendingIntent.getBroadcast(mContext, THREAT_SCAN_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public ActiveShieldAlarm(Context context) {
        this.mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    public static final String HEART_BEAT_JOB_TAG = "heart-beat";
    public static final String THREAT_SCAN_JOB_TAG = "threat-scan";

    public void scheduleHeartBeatAlarm() {
        if (AppUtilities.isGooglePlayServicesPresent(this.mContext)) {

            // This policy value is in seconds and is narrowed to int for the trigger; for example,
            // 900 gives a window of 0 to 900 seconds after each run.
            long hearBeatInterval = Shield.getInstance().getPolicy().getHeartBeatInterval(); // seconds

            KLog.d("Scheduling heart-beat");

            // setReplaceCurrent(false) keeps any job already scheduled with this tag, so calling
            // again does not apply a changed interval. mustSchedule throws if scheduling fails
            // rather than returning a result code.
            Job heartBeatJob = dispatcher.newJobBuilder()
                    .setService(ShieldJobService.class)
                    .setTag(HEART_BEAT_JOB_TAG)
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(0, (int) hearBeatInterval))
                    .setReplaceCurrent(false)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .build();
            dispatcher.mustSchedule(heartBeatJob);
        } else {

            // The fallback ignores the policy interval and repeats hourly. With ELAPSED_REALTIME,
            // a start time of 0 is already past, so the first broadcast fires soon, and the alarm
            // does not wake a sleeping device.
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0,
                    AlarmManager.INTERVAL_HOUR,
                    getHeartBeatPendingIntent());
        }

    }

    public void scheduleThreatScanAlarm(long period) {
        if (AppUtilities.isGooglePlayServicesPresent(this.mContext)) {

            KLog.d("Scheduling threat scan");

            Job heartBeatJob = dispatcher.newJobBuilder()
                    .setService(ShieldJobService.class)
                    .setTag(THREAT_SCAN_JOB_TAG)
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow((int) period, (int) period + 300))
                    .setReplaceCurrent(false)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .build();
            dispatcher.mustSchedule(heartBeatJob);
        } else {
            // AlarmManager takes milliseconds, so 3600 seconds becomes 3,600,000 ms.
            long trigger = period * 1000;
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0,
                    trigger,
                    getThreatScanPendingIntent());
        }
    }

    /**
     * Picks the mechanism with the same Play Services check used for scheduling, then cancels
     * either the job by its tag or the alarm by an equal PendingIntent.
     */
    public void cancelThreatAlarm() {
        if (AppUtilities.isGooglePlayServicesPresent(this.mContext)) {
            dispatcher.cancel(THREAT_SCAN_JOB_TAG);
        } else {
            mAlarmManager.cancel(getThreatScanPendingIntent());
        }
    }

    public static final String VIOLATION_SYNC_JOB_TAG = "violation_sync";

    public void scheduleViolationReportAlarm() {
        if (AppUtilities.isGooglePlayServicesPresent(this.mContext)) {


            // Same job shape as the heartbeat but with a fixed window of 0 to 10800 seconds, which
            // is three hours and matches BETTER_VIOLATION_ALARM_INTERVAL in the fallback branch.
            Job heartBeatJob = dispatcher.newJobBuilder()
                    .setService(ShieldJobService.class)
                    .setTag(VIOLATION_SYNC_JOB_TAG)
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(0, (10800)))
                    .setReplaceCurrent(false)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .build();
            dispatcher.mustSchedule(heartBeatJob);

        } else {
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0,
                    BETTER_VIOLATION_ALARM_INTERVAL,
                    getViolationSyncPendingIntent());
        }
    }

}
