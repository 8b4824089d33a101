/*
 * Rebuilds the device's app blacklist from the comma-separated package list in the current policy.
 * It does so only when every precondition holds: a manager exists, its SDK probe succeeded at
 * construction, Knox is enabled in the policy, Knox is activated and device admin is active. The
 * compatibility probe runs once in the constructor and its result is cached, so enforce can be
 * called repeatedly without probing again.
 */
package com.zennorex.active.shield.enforce;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.zennorex.active.shield.knox.KnoxSettings;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.utils.DeviceAdminUtils;
import com.calveria.log.KLog;

/**
 * Implements some of the enforcement actions needed for knox.
 */
public class EnforceKnox {

    private EnterpriseDeviceManager mEnterpriseDeviceManager;
    private Context mContext;
    private boolean isDeviceKnoxCompatible;

    public EnforceKnox(Context context) {
        mEnterpriseDeviceManager = (EnterpriseDeviceManager)context.getSystemService(
                "enterprise_policy");
        mContext = context;
        isDeviceKnoxCompatible = checkKnoxCompatibility();
    }

    /**
     * getEnterpriseSdkVer is called only to see whether it throws. A null manager also ends here,
     * through the NullPointerException, and yields false.
     */
    private boolean checkKnoxCompatibility() {
        try {
            mEnterpriseDeviceManager.getEnterpriseSdkVer();
            return true;
        } catch (RuntimeException ex) {
            KLog.e("Knox is unavailable", ex);
            return false;
        }
    }

    /**
     * Only SecurityException is caught here. Other runtime errors from the enterprise calls reach
     * the caller.
     */
    public void enforce() {
        try {
            enforceAppBlackList();
        } catch (SecurityException ex) {
            KLog.e();
        }
    }

    private void enforceAppBlackList() {
        if (mEnterpriseDeviceManager == null || !isDeviceKnoxCompatible ||
                !Shield.getInstance().getPolicy().isKnoxEnabled() || !KnoxSettings.IsKnoxActivated(mContext)
                || !DeviceAdminUtils.isDeviceAdminActivated(mContext)) {
            return;
        }
        ApplicationPolicy aPolicy = mEnterpriseDeviceManager.getApplicationPolicy();
        if (aPolicy == null) {
            return;
        }
        // The list is cleared before the packages are added again, so packages dropped from the
        // policy stop being blocked.
        aPolicy.clearAppPackageNameFromList();
        String packageNames = Shield.getInstance().getPolicy().getAppBlacklist().blackListedPackages;
        if (packageNames != null) {
            // Splitting "a,b" gives "a" and "b". Each piece is added as it is, with no trimming of
            // spaces.
            String[] blackListedApps = packageNames.split(",");
            for (String blackListedApp : blackListedApps) {
                if (!blackListedApp.endsWith(",")) {
                    aPolicy.addAppPackageNameToBlackList(blackListedApp);
                }
            }
        }
    }

}
