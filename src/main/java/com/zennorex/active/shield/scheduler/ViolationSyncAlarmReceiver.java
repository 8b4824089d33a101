/*
 * Handles the three-hour violation-sync alarm. With a network it starts ViolationService under a
 * wake lock and marks the intent with FROM_ALARM_EXTRA; without one it releases the wake lock
 * straight away, so nothing is held until the next alarm.
 */
package com.zennorex.active.shield.scheduler;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.report.ViolationService;
import com.calveria.log.KLog;

public class ViolationSyncAlarmReceiver extends WakefulBroadcastReceiver {
    public static final String FROM_ALARM_EXTRA = "from_alarm_extra";


    @Override
    public void onReceive(Context context, Intent intent) {
        KLog.d("Waking up to send violation report ...");

        if (BetterURLLoader.isNetworkAvailable(context)) {
            Intent wakefulIntent = new Intent(context, ViolationService.class);
            wakefulIntent.putExtra(FROM_ALARM_EXTRA, true);
            startWakefulService(context, wakefulIntent);
        } else {
            this.completeWakefulIntent(intent);
        }
    }
}
