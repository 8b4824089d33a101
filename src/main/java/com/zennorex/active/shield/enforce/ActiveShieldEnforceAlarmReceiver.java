/*
 * Handles a scheduled enforcement broadcast by opening the home screen in a new task, tagged with
 * the alarm id the broadcast carried.
 */
package com.zennorex.active.shield.enforce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.ApplicationLifeCycle;
import com.zennorex.active.shield.HomeActivity;
import com.calveria.log.KLog;

import java.util.Locale;

/**
 * Enforcement alarms get broadcasted to this receiver and then,
 * unless the application is currently in focus, it starts the home Activity.
 */
public class ActiveShieldEnforceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The id is placed on the broadcast by EnforceScheduler's pending intent. A broadcast
        // without it is logged and forwarded as -1.
        int id = intent.getIntExtra(EnforceScheduler.ENFORCE_ALARM_ID, -1);
        KLog.d(String.format(Locale.US, "enforcement alarm woken up with id %d;)", id));
        ApplicationLifeCycle lifeCycle = ApplicationLifeCycle.getLoseInstance();

        // A null lifecycle instance counts as not in focus, so the home screen is still launched.
        if (lifeCycle == null || !lifeCycle.isASInFocus()) {
            Intent enforceIntent = new Intent(context, HomeActivity.class);
            enforceIntent.putExtra("enforce_alarm", id);
            enforceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enforceIntent);
        }
    }
}
