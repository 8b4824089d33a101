/*
 * Device-administrator receiver that reports admin enable and disable events to
 * DeviceAdminRegisterService and supplies the warning text shown when the user asks to disable
 * admin.
 */
package com.zennorex.active.shield.setup;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.R;
import com.calveria.log.KLog;

public class ActiveShieldDeviceAdminReceiver extends DeviceAdminReceiver {
    private static final String TAG = ActiveShieldDeviceAdminReceiver.class.getSimpleName();

    @Override
    public void onEnabled(Context context, Intent intent) {
        KLog.d(TAG, "Device admin enabled");
        DeviceAdminRegisterService.DeviceAdminActivated(context);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this returned text to the user before disabling.
        return context.getResources().getString(R.string.admin_disabled_message);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        KLog.d(TAG, "Device admin disabled!");
        DeviceAdminRegisterService.DeviceAdminDeactivated(context);
    }
}
