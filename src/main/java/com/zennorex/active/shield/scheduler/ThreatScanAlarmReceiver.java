/*
 * Handles the fallback threat-scan alarm by starting ScanService with false, as the job path does,
 * then completes the wakeful intent without checking for a network.
 */
package com.zennorex.active.shield.scheduler;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zennorex.active.shield.scan.ScanService;
import com.calveria.log.KLog;

public class ThreatScanAlarmReceiver extends WakefulBroadcastReceiver {

    public static final String FROM_ALARM_EXTRA = "from_alarm_extra";


    @Override
    public void onReceive(Context context, Intent intent) {
        KLog.d("Waking up to scan threat ...");
        ScanService.Start(context, false);
        this.completeWakefulIntent(intent);

    }
}
