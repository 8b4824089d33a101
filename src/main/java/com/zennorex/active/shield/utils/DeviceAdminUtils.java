/*
 * Checks, removes and names the app's device-admin receiver through DevicePolicyManager, building
 * the same ComponentName anew on each call.
 */
package com.zennorex.active.shield.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;

public class DeviceAdminUtils
{

    public static boolean isDeviceAdminActivated(final Context context)
    {
        final DevicePolicyManager mgr = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        final ComponentName testMDMAdmin = new ComponentName(context, ActiveShieldDeviceAdminReceiver.class);
        // Returns false when the policy service is unavailable, so callers cannot tell that case
        // apart from an inactive admin.
        return (mgr != null && mgr.isAdminActive(testMDMAdmin));
    }

    public static void removeDeviceAdmin(final Context context)
    {
        final DevicePolicyManager mgr = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName componentName = new ComponentName(context, ActiveShieldDeviceAdminReceiver.class);

        // Without the policy service the removal is skipped silently.
        if (mgr != null)
        {
            mgr.removeActiveAdmin(componentName);
        }
    }

    public static ComponentName GetDeviceAdministrationComponentName(Context context)
    {
        return new ComponentName(context, ActiveShieldDeviceAdminReceiver.class);
    }
}
