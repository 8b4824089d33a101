/*
 * Applies policy-driven app enforcement through the enterprise device manager, and starts or stops
 * alarm-based enforcement. Both instance methods fetch the manager from the application context
 * and return quietly when the manager or its SDK version is absent. They log any RuntimeException
 * from the enterprise calls instead of passing it on. Which apps are blocked or uninstalled
 * depends on actions read from the current Shield policy. The static entry point builds an
 * EnforceScheduler from that policy and the events returned by GetAllEvents(false).
 */
package com.zennorex.active.shield.enforce;

import android.app.enterprise.AppControlInfo;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the actions that needed to be performed with enforcement
 */
public class EnforceHandler {

    private Context mContext;

    public EnforceHandler(Context context) {
        mContext = context;
    }

    /**
     * Replaces the whole blacklist. Every package on every existing blacklist is removed first.
     * The given names are added only when the policy's blacklist action is BLOCK_APP_INSTALLATION.
     * A null or empty array, or any other action, therefore leaves no packages blacklisted.
     */
    public void enforceBlacklisted(String[] packagesPackageNames) {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext.getApplicationContext().getSystemService(
                "enterprise_policy");
        if (edm == null) {
            return;
        }
        try {
            // A null SDK version is taken to mean the enterprise API cannot be used on this
            // device.
            if (edm.getEnterpriseSdkVer() == null) {
                return;
            }
            ApplicationPolicy aPolicy = edm.getApplicationPolicy();
            List<AppControlInfo> installsList = aPolicy.getAppPackageNamesAllBlackLists();
            for (int i = 0; i < installsList.size(); i++) {
                for (int j = 0; j < installsList.get(i).entries.size(); j++) {
                    aPolicy.removeAppPackageNameFromBlackList(installsList.get(i).entries.get(j));
                }
            }
            if (packagesPackageNames != null && packagesPackageNames.length > 0 &&
                    Threat.Action.BLOCK_APP_INSTALLATION.toString().equals(
                            Shield.getInstance().getPolicy().getAppBlacklist().action)) {
                for (String packagePackageName : packagesPackageNames) {
                    aPolicy.addAppPackageNameToBlackList(packagePackageName);
                }
            }
        } catch (RuntimeException ex) {
            KLog.e("Knox is unavailable", ex);
        }
    }

    /**
     * Uninstalls threatening apps. A repackaged app is removed when the repackaged-app policy
     * exists and its action is BLOCK_APP_INSTALLATION. Malware is removed when the malicious-app
     * policy's action is BLOCK_APP_INSTALLATION. Every other threat type is left installed.
     */
    public void enforceApplicationThreats(List<AppThreat> appThreat) {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext.getApplicationContext().getSystemService(
                "enterprise_policy");
        if (edm == null) {
            return;
        }
        try {
            if (edm.getEnterpriseSdkVer() == null) {
                return;
            }
            ApplicationPolicy aPolicy = edm.getApplicationPolicy();
            if (aPolicy == null) {
                return;
            }
            for (int i = 0; i < appThreat.size(); i++) {
                ThreatType threatType = appThreat.get(i).getThreatType();
                boolean uninstallRequired = false;
                if (threatType.equals(ThreatType.APP_REPACKAGED)) {
                    Threat threat = Shield.getInstance().getPolicy().getRepackagedApp();
                    // A missing repackaged-app policy means no uninstall for this threat.
                    if (threat != null && threat.action.equals(Threat.Action.BLOCK_APP_INSTALLATION.toString())) {
                        uninstallRequired = true;
                    }
                } else if (threatType.equals(ThreatType.MALWARE) &&
                        Threat.Action.BLOCK_APP_INSTALLATION.toString().equals(
                                Shield.getInstance().getPolicy().getMaliciousApp().action)) {
                    uninstallRequired = true;
                }
                if (uninstallRequired) {
                    aPolicy.uninstallApplication(appThreat.get(i).getApp().getPackageName(), false);
                }
            }
        } catch (RuntimeException ex) {
            // Any RuntimeException also skips the threats still left in the list, because the loop
            // sits inside this try.
            KLog.e("Knox is unavailable", ex);
        }
    }

    /**
     * Synchronized on the class, so concurrent start and stop requests never build and run
     * schedulers at the same time. When start is true, stored alarms are reconciled with the
     * current policy and events. When it is false, every stored alarm is removed and
     * EnforceLauncherService is stopped.
     */
    public static synchronized void Enforce(Context context, boolean start) {

        Policy policy = Shield.getInstance().getPolicy();
        ArrayList<ActiveShieldEvent> threats = ActiveShieldEventRoutines.GetAllEvents(false);
        EnforceScheduler es = new EnforceScheduler(context, policy, threats);
        if (start) {
            es.run();
        } else {
            es.purgeAlarms();
        }
    }
}
