// Stand-in for the LanriLor MDM agent SDK's SDKManager (vendor SDK, not served): on a device with the LanriLor
// agent installed, answers with the managed configuration the MDM pushed to this app, read from the app's restrictions
// (RestrictionsManager.getApplicationRestrictions), and with the versions of this SDK and of the MDM
// agent that administers the device.
package com.lanrilor.sdk;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKManager {
    private static final String API_VERSION = "1.0";
    // the LanriLor agent, the sender of the com.lanrilor.android broadcasts
    private static final String AGENT_PACKAGE = "com.lanrilor.android";

    private final Context context;
    private final RestrictionsManager restrictionsManager;

    private SDKManager(Context context, RestrictionsManager restrictionsManager) {
        this.context = context;
        this.restrictionsManager = restrictionsManager;
    }

    /** Fails on a device the LanriLor agent doesn't manage (no agent installed) or with no managed-configuration service. */
    public static SDKManager init(Context context) throws LanriLorSDKException {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            app.getPackageManager().getPackageInfo(AGENT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new LanriLorSDKException("LanriLor agent not installed");
        }
        RestrictionsManager rm = (RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE);
        if (rm == null) {
            throw new LanriLorSDKException("managed configuration service not available");
        }
        return new SDKManager(app, rm);
    }

    /** The MDM has granted this app its configuration: it pushed a managed configuration. */
    public boolean hasAPIPermission() {
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();
        return restrictions != null && !restrictions.isEmpty();
    }

    /** The managed configuration as key/value strings. */
    public Map<String, String> getApplicationConfigSetting() throws LanriLorSDKException {
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();
        if (restrictions == null) {
            throw new LanriLorSDKException("no managed configuration");
        }
        Map<String, String> config = new HashMap<>();
        for (String key : restrictions.keySet()) {
            Object value = restrictions.get(key);
            if (value != null) {
                config.put(key, String.valueOf(value));
            }
        }
        return config;
    }

    public String getAPIVersion() {
        return API_VERSION;
    }

    /** Version name of the device's first active admin app (the MDM agent), or null when none. */
    public String getConsoleVersion() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm != null ? dpm.getActiveAdmins() : null;
        if (admins == null || admins.isEmpty()) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(admins.get(0).getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
