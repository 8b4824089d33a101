/*
 * Activates the app either from settings pushed through the LanriLor SDK or from a lookup by uuid
 * through MDMConfiguration. initialize must run first: it creates the SDKManager and sets
 * mInitialized, and configureAgent returns false until that has happened. configureAgent scans the
 * application config map for the server, user and device uuid keys defined in Configuration, and
 * registers when all three are present. configureViaAPI asks for the server with the uuid and the
 * LANRILOR tag, then registers with the user and device ids read back from mdmConfig. Failures are
 * recorded in Crashlytics.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.zennorex.active.shield.exception.ConfigurationException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Configures the application from the LanriLor application configuration.
 * <p/>
 * keys read from the mdm configuration :
 * - better_server (or better_server_url) : [server address]
 * - better_user : [user name]
 * - better_udid : [LanriLor_UDID]
 * <p/>
 * when all of them are present the device is registered with them.
 */

public class LanrilorConfiguration extends Configuration {
    private Context mContext;
    private SDKManager mSDKManager;
    private FirebaseCrashlytics crashlytics;
    private boolean mInitialized = false;

    public LanrilorConfiguration(Context context) {
        super(context);
        this.mContext = context;
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    /**
     * SDK Manager Initialization. Init SDK Manager with context.
     */
    public void initialize() {
        try {
            // If init throws, mSDKManager stays null and mInitialized false, so configureAgent
            // returns false without touching the SDK.
            mSDKManager = SDKManager.init(mContext);
            mInitialized = true;
        } catch (LanriLorSDKException e) {
            KLog.e("LanriLorSDKException LanriLor MDM Service Not Available");
        }
    }

    public boolean configureAgent() {
        boolean ret = false;
        if (!mInitialized) {
            return ret;
        }
        String server = null;
        String user = null;
        String certUuid = null;

        try {
            // A missing API permission is recorded but does not stop the method; the config read
            // still runs, and any SDK error lands in the catch below.
            if (!mSDKManager.hasAPIPermission()) {
                KLog.e("no api permission !");
                crashlytics.recordException(new ConfigurationException("LanriLor SDK has no API Permission!"));
            }

            Map<String, String> mdmConfig = mSDKManager.getApplicationConfigSetting();
            Iterator<String> itr = mdmConfig.keySet().iterator();

            while (itr.hasNext()) {
                String rawKey = itr.next();
                // Keys are trimmed and compared ignoring case, but each value is fetched with the
                // raw key the map holds. For example, " Better_User " matches CONF_USER_NAME, and
                // its value is read under " Better_User ".
                String key = rawKey.trim();
                // If both server keys are present, whichever comes last in the map's iteration
                // order wins.
                if (key.equalsIgnoreCase(Configuration.CONF_SERVER_URL_KEY1) || key.equalsIgnoreCase(Configuration.CONF_SERVER_URL_KEY2)) {
                    server = mdmConfig.get(rawKey);
                } else if (key.equalsIgnoreCase(Configuration.CONF_USER_NAME)) {
                    user = mdmConfig.get(rawKey);
                } else if (key.equalsIgnoreCase(Configuration.CONF_DEVICE_UUID)) {
                    certUuid = mdmConfig.get(rawKey);
                }
            }

            // Logs the SDK API and console versions with the three values, even when some of them
            // are null.
            KLog.e(String.format(Locale.US,
                    "activating (LanriLor %s (API Version), %s (Console Version)) device with %s, %s, %s",
                    mSDKManager.getAPIVersion(),
                    mSDKManager.getConsoleVersion(), server, user, certUuid));

            // All three values must be non-null; empty strings still pass this check.
            if (server != null && user != null && certUuid != null) {
                ret = configureWithParameters(server, user, certUuid, true, false);
                if (!ret) {
                    crashlytics.recordException(new ConfigurationException("unable to register device using LanriLor configuration"));
                }
            } else {
                crashlytics.recordException(new ConfigurationException("LanriLor configuration parameters are not complete"));
            }
        } catch (LanriLorSDKException e) {
            // SDK exceptions are recorded as they are, not wrapped in ConfigurationException, and
            // ret stays false.
            crashlytics.recordException(e);
            KLog.e("unable to get mdm configuration parameters");
            KLog.e(e);
        }

        return ret;
    }

    public boolean configureViaAPI(String uuid) {
        boolean ret = false;

        MDMConfiguration mdmConfig = new MDMConfiguration("https://main.vendor.example");
        String server = null;
        try {
            // Only the uuid is given, in the third argument; registration uses the ids read back
            // from mdmConfig, not the uuid itself. An IO or JSON error leaves server null and ret
            // false.
            server = mdmConfig.obtainConfiguration("", "", uuid, MDM_VENDOR.LANRILOR.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
        }
        if (server != null) {
            // TextUtils.isEmpty treats null and "" alike, so either missing id blocks
            // registration.
            if (!TextUtils.isEmpty(mdmConfig.getUserId()) && !TextUtils.isEmpty(mdmConfig.getDeviceId())) {
                ret = configureWithParameters(server, mdmConfig.getUserId(), mdmConfig.getDeviceId(), true, false);
                if (!ret) {
                    crashlytics.recordException(new ConfigurationException("unable to register device using LanriLor configuration"));
                }
            } else {
                crashlytics.recordException(new ConfigurationException("LanriLor configuration parameters are not complete"));
            }
        }

        return ret;
    }

    public boolean isInitialized() {
        // True only after SDKManager.init has returned without throwing.
        return mInitialized;
    }
}
