/*
 * Handles the app-update broadcast. If the app is activated, meaning a company server address and
 * a user ID are both stored, it renews the registration and reruns the startup tasks. Otherwise it
 * only logs.
 */
package com.zennorex.active.shield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.calveria.log.KLog;

/**
 * Broadcast receiver receives an event when the app gets updated.
 */
public class ActiveShieldAppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        KLog.d("my app got updated :) ...");
        if (ActiveShieldApplication.isASActivated(context)) {
            KLog.d("App updated. Re-Registering ....");
            RegistrationIntentService.UpdateRegistration(context, true, true);
            new StartUpTasks(context).run();
        }
    }
}
