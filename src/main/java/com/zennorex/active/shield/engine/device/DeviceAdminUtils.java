/*
 * Checks and revokes device-administrator status for a receiver class given by its fully qualified
 * name, using the system DevicePolicyManager. A name that cannot be loaded is logged and treated
 * as not active or not removable.
 */
package com.zennorex.active.shield.engine.device;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.calveria.log.KLog;

public class DeviceAdminUtils {
    /**
     * Loads the class by name to build the ComponentName. Returns true only when the class exists,
     * the policy service is available and it reports that component as an active admin. Every
     * other case returns false.
     */
    public static boolean isDeviceAdminActivated(Context context, String className) {
        boolean ret = false;
        try {
            Class<?> cls = Class.forName(className);
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName devAdminReceiver = new ComponentName(context, cls);
            if (devicePolicyManager != null && devicePolicyManager.isAdminActive(devAdminReceiver)) {
                ret = true;
            }
        } catch(ClassNotFoundException cnfe) {
            KLog.e(cnfe);
        }

        return ret;
    }

    /**
     * Does nothing beyond logging when the class is missing, and does nothing when the policy
     * service is unavailable.
     */
    public static void removeDeviceAdmin(Context context, String className) {
        try {
            Class<?> cls = Class.forName(className);
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName devAdminReceiver = new ComponentName(context, cls);
            if (devicePolicyManager != null) {
                devicePolicyManager.removeActiveAdmin(devAdminReceiver);
            }
        } catch(ClassNotFoundException cnfe) {
            KLog.e(cnfe);
        }
    }

    /**
     * Builds the component from the name string under this context's package without loading the
     * class, so an unknown name is not detected here.
     */
    public static ComponentName GetDeviceAdministrationComponentName(Context context, String className) {
        return new ComponentName(context, className);
    }
}
