/*
 * Registers the device through the CITRIX vendor path. register reads the device serial and asks
 * an MDMConfiguration, built on a fixed base address, for the server. When a server and non-empty
 * user and device ids come back, it hands them to configureWithParameters. Each failure branch
 * either only logs or records a ConfigurationException in Crashlytics, then returns false.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zennorex.active.shield.exception.ConfigurationException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.io.IOException;

import org.json.JSONException;

public class CitrixConfiguration extends Configuration {
    private Context mContext;
    private FirebaseCrashlytics crashlytics;

    public CitrixConfiguration(Context context) {
        super(context);
        this.mContext = context;
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    public boolean isAgentAppInstalled() {

        try {
            // Requesting package info with no flags works as an existence check;
            // NameNotFoundException means the package is not installed.
            mContext.getPackageManager().getPackageInfo("com.zenprise", 0);
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e("unable to find citrix secure hub app!");
            return false;
        }

        return true;
    }

    public boolean register() {
        String serial = GetSerialNumber(mContext);

        // GetSerialNumber turns an empty serial into null, so this single check covers both the
        // missing and the blank case.
        if (serial == null) {
            KLog.e("unable to find serial number!");
            return false;
        }

        MDMConfiguration mdmConfig = new MDMConfiguration("https://main.vendor.example");
        String server = null;
        try {
            // The serial goes in the third argument with empty strings before it. On an IO or JSON
            // error server stays null, and the method returns false without recording anything to
            // Crashlytics.
            server = mdmConfig.obtainConfiguration("", "", serial, MDM_VENDOR.CITRIX.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
        }

        if (server != null) {
            // The user and device ids are read from mdmConfig after the call, not from this class;
            // TextUtils.isEmpty rejects both null and "".
            if (!TextUtils.isEmpty(mdmConfig.getUserId()) && !TextUtils.isEmpty(mdmConfig.getDeviceId())) {
                if (configureWithParameters(server, mdmConfig.getUserId(), mdmConfig.getDeviceId(), true, false)) {
                    return true;
                }
                crashlytics.recordException(new ConfigurationException("unable to register device using citrix configuration"));
            } else {
                crashlytics.recordException(new ConfigurationException("citrix configuration parameters are not complete"));
            }
        }
        return false;
    }


}
