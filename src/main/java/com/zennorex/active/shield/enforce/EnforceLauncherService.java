/*
 * Runs as a service, in the foreground on Android O and later, that reopens the home screen after
 * a delay while a threat event is still unresolved. Each start command reads the stored alarm
 * intervals through EnforceScheduler, picks the smallest, and posts it with the threat id to a
 * handler on a background thread. The handler keeps at most one delayed relaunch pending, guarded
 * by scheduledToExecute. When the relaunch fires, it checks the volatile start flag, app focus and
 * the event's resolved date, then stops the service. EnforceScheduler drives the service through
 * start and stop.
 */
package com.zennorex.active.shield.enforce;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import com.zennorex.active.shield.ApplicationLifeCycle;
import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Service that executes enforcement actions while in background.
 */
public class EnforceLauncherService extends Service {

    public static final String EXTRA_SUB_TITLE = "subtitle";
    public static final String EXTRA_THREAT_ID = "threat_id";
    public static final String EXTRA_TITLE = "title";
    private static final String EXEC_EXTRA = "exec";
    private static final String EXEC_INTERVAL = "exec_interval";
    private static final String EXEC_ID = "exec_id";
    /**
     * Same key string as EXTRA_THREAT_ID. That one is used on the intent, this one inside the
     * handler's bundle.
     */
    private static final String EXEC_THREAT_ID = "threat_id";

    ServiceHandler mServiceHandler;
    /**
     * Read and written only on the handler thread, including inside the posted runnable.
     */
    boolean scheduledToExecute = false;
    /**
     * Written on the main thread by onStartCommand and read on the handler thread, hence volatile.
     */
    volatile boolean start = false;

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message carries EXEC_EXTRA, so the start field is only a fallback default. A
            // false value ends the service.
            if (msg.getData().getBoolean(EXEC_EXTRA, start)) { // start or end
                long interval = msg.getData().getLong(EXEC_INTERVAL);
                final String threatID = msg.getData().getString(EXEC_THREAT_ID);
                // Read from the bundle as an int and widened to long. It is -1 when no stored
                // alarm was found.
                final long alarmId = msg.getData().getInt(EXEC_ID);
                // An interval of -1 means nothing is stored, so there is nothing to wait for.
                if (interval != -1) {
                    // A start command that arrives while a relaunch is pending adds nothing. The
                    // pending relaunch keeps its threat id and delay.
                    if (!scheduledToExecute) {
                        scheduledToExecute = true;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Relaunches only while enforcement is on, the app is out of focus
                                // and the threat event is still there with no resolved date.
                                ActiveShieldEvent threat = ActiveShieldEventRoutines.GetEventWithId(threatID);
                                if (start &&
                                        !ApplicationLifeCycle.getInstance(EnforceLauncherService.this.getApplication()).isASInFocus()
                                        && threat != null && threat.getResolvedDate() == null) {
                                    // restart the application.
                                    Intent enforceIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                    enforceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    enforceIntent.putExtra("enforce_alarm", String.valueOf(alarmId));
                                    getApplicationContext().startActivity(enforceIntent);
                                }
                                // The service stops after one firing, so a further relaunch needs
                                // another start call.
                                scheduledToExecute = false;
                                stopSelf();
                            }
                        }, interval);
                        KLog.d(String.format(Locale.US, "scheduling app to be restarted after %d", interval));
                    }
                } else {
                    stopSelf();
                }

            } else {
                stopSelf();
            }
        }
    }

    /**
     * Sets EXEC_EXTRA to true, which onStartCommand copies into the start field. On Android O and
     * later the service is started as a foreground service, and onStartCommand meets that
     * requirement by calling startForeground.
     */
    public static void start(Context c, String threatID) {
        Intent launcherIntent = new Intent(c, EnforceLauncherService.class);
        launcherIntent.putExtra(EnforceLauncherService.EXTRA_TITLE, "Device");
        launcherIntent.putExtra(EnforceLauncherService.EXTRA_THREAT_ID, threatID);
        launcherIntent.putExtra(EnforceLauncherService.EXTRA_SUB_TITLE,
                "Protected by ActiveShield");
        launcherIntent.putExtra(EXEC_EXTRA, true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            c.startForegroundService(launcherIntent);
        }else{
            c.startService(launcherIntent);
        }
    }

    /**
     * stopService destroys the service. onDestroy then quits the handler thread's looper.
     */
    public static void stop(Context c) {
        Intent launcherIntent = new Intent(c, EnforceLauncherService.class);
        launcherIntent.putExtra(EXEC_EXTRA, true);
        c.stopService(launcherIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground runs first on every start command because startForegroundService
        // requires it promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification foregroundNotification = ForegroundUtils.GetScanningNotification(getApplicationContext());
            startForeground(4006, foregroundNotification);
        }

        // The first start command creates the background HandlerThread and handler, and later
        // start commands reuse them.
        if (mServiceHandler == null) {
            HandlerThread thread = new HandlerThread("EnforceLauncherService",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();

            mServiceHandler = new ServiceHandler(thread.getLooper());
        }

        Message msg = mServiceHandler.obtainMessage();
        // Each start command overwrites the shared flag, so a pending relaunch sees the latest
        // value.
        start = intent.getBooleanExtra(EXEC_EXTRA, false);

        int id = -1;
        String threatID = intent.getStringExtra(EXTRA_THREAT_ID);

        // A scheduler without events is enough here, because only the stored preference map is
        // read.
        ArrayList<Pair<String, Long>> thePairs = new EnforceScheduler(getApplicationContext(),
                Shield.getInstance().getPolicy(), null).getAlarmIntervals();

        // schedule with lowest threat interval ...
        long minInterval = -1;
        // Stored intervals are in milliseconds. With pairs ("12", 30000) and ("-5", 10000), the
        // result is 10000 with id -5. On a tie the later pair wins, because of <=. An empty store
        // leaves -1 and id -1.
        if (!thePairs.isEmpty()) {
            minInterval = Integer.MAX_VALUE;
            for (int i = 0; i < thePairs.size(); i++) {
                if (thePairs.get(i).second <= minInterval) {
                    minInterval = thePairs.get(i).second;
                    id = Integer.valueOf(thePairs.get(i).first);
                }
            }
        }
        Bundle theBundle = new Bundle();
        theBundle.putBoolean(EXEC_EXTRA, start);
        theBundle.putLong(EXEC_INTERVAL, minInterval);
        theBundle.putInt(EXEC_ID, id);
        theBundle.putString(EXEC_THREAT_ID, threatID);
        msg.setData(theBundle);

        mServiceHandler.sendMessage(msg);

        // The system re-sends the last intent if the process is killed, so the threat id survives
        // a restart.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread and drops any delayed relaunch still queued
        // on it.
        if (mServiceHandler != null) {
            mServiceHandler.getLooper().quit();
        }
        KLog.d("EnforceLauncherService is Done");
    }
}
