/*
 * Handles the boot-completed broadcast. On an activated device it renews the registration, reruns
 * the startup tasks, then calls EnforceHandler.Enforce, in that order. A device that is not
 * activated gets no work.
 */
package com.zennorex.active.shield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.enforce.EnforceHandler;
import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.calveria.log.KLog;

/**
 * Broadcast receiver receives an event when the device gets rebooted.
 */
public class ActiveShieldBootReceiver extends BroadcastReceiver {
    private static final String TAG = "ActiveShieldBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // ActiveShield gets initialized after reboot.
        if (ActiveShieldApplication.isASActivated(context)) {
            KLog.d(TAG, "active shield initializing after reboot");
            RegistrationIntentService.UpdateRegistration(context, true, true);
            new StartUpTasks(context).run();
            EnforceHandler.Enforce(context, true);
        }
    }
}
