/*
 * Registers the device through an MDM vendor path, using a user given at construction and a device
 * id given per call. register asks MDMConfiguration for the server with the device id, device name
 * and vendor tag. It then passes the server, the stored user and the device id to
 * configureWithParameters. Failures after a server is found are recorded as ConfigurationException
 * in Crashlytics.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zennorex.active.shield.exception.ConfigurationException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.io.IOException;

import org.json.JSONException;

public class IntuneConfiguration extends Configuration {
    private Context mContext;
    private String mUser;
    private FirebaseCrashlytics crashlytics;

    public IntuneConfiguration(Context context, String user) {
        super(context);
        this.mContext = context;
        this.mUser = user;
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    /**
     * This check is static, so it can run before an instance and user exist; NameNotFoundException
     * signals that the package is absent.
     */
    public static boolean isCompanyPortalAppInstalled(Context context) {

        try {
            context.getPackageManager().getPackageInfo("com.microsoft.windowsintune.companyportal", 0);
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e("unable to find company portal app!");
            return false;
        }

        return true;
    }

    public boolean register(String deviceId, String deviceName, MDM_VENDOR mdm_vendor) {
        MDMConfiguration mdmConfig = new MDMConfiguration("https://main.vendor.example");
        String server = null;
        try {
            // Any IO or JSON error leaves server null, so the method returns false with only a log
            // entry.
            server = mdmConfig.obtainConfiguration(deviceId, deviceName, "", mdm_vendor.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
        }

        if (server != null) {
            // Unlike the CITRIX path, the user and device id come from the constructor and the
            // caller, not from mdmConfig. Only null is rejected, so empty strings get through.
            if (mUser != null && deviceId != null) {
                if(configureWithParameters(server, mUser, deviceId, true, false)) {
                    return true;
                }
                crashlytics.recordException(new ConfigurationException("unable to register device using intune configuration"));
            } else {
                crashlytics.recordException(new ConfigurationException("intune configuration parameters are not complete"));
            }
        }
        return false;
    }

}
