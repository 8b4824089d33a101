/*
 * Holds the shared activation path that the vendor-specific configurators and the receiver call.
 * configureWithParameters registers the device with a CSR. Only if that succeeds does it fetch and
 * save the policy, store the server through Activation.SetActivation, record the MDM flags, run
 * start-up tasks and broadcast completion, in that order. configureManually first resolves the
 * user and device ids through MDMConfiguration, then reuses the same path. GetSerialNumber reads
 * the device serial from a chain of system properties, with a Build fallback.
 */
package com.zennorex.active.shield.activation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.zennorex.active.shield.StartUpTasks;
import com.zennorex.active.shield.exception.ConfigurationException;
import com.zennorex.active.shield.policy.DBPolicy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.setup.RegistrationManager;
import com.zennorex.active.shield.utils.BetterCertUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONException;

public class Configuration {
    /**
     * Either of the two keys can name the server address in MDM-supplied settings.
     */
    public static final String CONF_SERVER_URL_KEY1 = "better_server_url";
    public static final String CONF_SERVER_URL_KEY2 = "better_server";
    public static final String CONF_USER_NAME = "better_user";
    public static final String CONF_DEVICE_UUID = "better_udid";
    /**
     * toString returns the lowercase tag passed as the vendor argument of obtainConfiguration, for
     * example CITRIX gives "citrix".
     */
    public enum MDM_VENDOR {
        LANRILOR("lanrilor"),
        MOBILEIRON("mobileiron"),
        INTUNE("intune"),
        CITRIX("citrix");

        private final String text;

        MDM_VENDOR(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    private Context mContext;

    public Configuration(Context context) {
        this.mContext = context;
    }

    public boolean configureWithParameters(String server, String userName, String certificateUuid, boolean isViaMdm, boolean isIos) {
        boolean status = false;
        // Removes one trailing slash so appending "/api/v2/" below doesn't give a double slash;
        // server must be non-null here.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        RegistrationManager rm = new RegistrationManager(mContext, server + "/api/v2/", userName);
        BetterCertUtils betterCertUtils = new BetterCertUtils(mContext);
        String csr = betterCertUtils.getCSR();
        // Success is not taken from a return value but read back through isRegistered on the next
        // line.
        rm.register(true, csr, certificateUuid, isIos);

        if (rm.isRegistered()) {
            DBPolicy policy = null;
            // A failed or null policy fetch is only logged; activation still goes on to
            // SetActivation.
            try {
                policy = Shield.getInstance().fetchPolicyFromServer(server + "/api/v2/", certificateUuid);
                if (policy != null) {
                    Shield.getInstance().savePolicy(policy);
                }
            } catch (IOException | JSONException e) {
                KLog.e(e);
            }

            // SetActivation returns false when a server is already stored. On a repeat run the
            // device registers again, but none of the follow-up steps run and false is returned.
            status = Activation.SetActivation(mContext, server, userName);
            if (status) {
                KLog.i("server -> " + server + " , " + userName + " , " + certificateUuid);
                if (isViaMdm) {
                    KLog.i("configured via MDM");
                } else {
                    KLog.i("configured via parameters");
                }
                // These steps run only once the server is stored. The completion broadcast goes
                // last, after StartUpTasks.run has returned on this thread.
                CompanyInfo.SetMDMActivation(mContext, isViaMdm, isIos, certificateUuid);
                StartUpTasks startUpTasks = new StartUpTasks(mContext);
                startUpTasks.run();
                Activation.ActivationCompleted(mContext, true, isViaMdm);
            } else {
                KLog.e("unable to configure via MDM");
            }

        } else {
            KLog.e("unable to register device (device came from MDM)");
        }

        return status;
    }

    public boolean configureManually(String ourUrl, String certificateUuid, String serverUrl) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        MDMConfiguration mdmConfig = new MDMConfiguration(ourUrl);
        try {
            // That exact uuid value is replaced by an empty string before the lookup; any other
            // value, including null, is passed unchanged.
            if (certificateUuid != null && certificateUuid.equals("020000000000")) {
                certificateUuid = "";
            }
            mdmConfig.obtain(certificateUuid, serverUrl);
        } catch (IOException | JSONException e) {
            // After a failure the ids are still checked below, and if they are missing the method
            // returns false.
            crashlytics.recordException(new ConfigurationException("unable to obtain mdm udid from our better server!"));
        }

        if (mdmConfig.getDeviceId() != null && mdmConfig.getUserId() != null && mdmConfig.getDeviceId().length() > 0 && mdmConfig.getUserId().length() > 0) {
            crashlytics.log(String.format("manually registered %s, %s", mdmConfig.getUserId(), ourUrl));
            crashlytics.recordException(new ConfigurationException(String.format("manually registered %s, %s", mdmConfig.getUserId(), ourUrl)));
            // ourUrl serves as the registration server, so serverUrl only reaches the obtain call.
            return configureWithParameters(ourUrl, mdmConfig.getUserId(), mdmConfig.getDeviceId(), true, false);
        } else {
            return false;
        }
    }


    /**
     * Returns the first non-empty value from gsm.sn1, ril.serialnumber, ro.serialno,
     * sys.serialnumber and then the Build serial. It returns null when all of these are empty or
     * any step throws.
     */
    public static String GetSerialNumber(Context context) {
        String serial = null;

        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection;
            // any exception in this block sets serial to null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            serial = (String) get.invoke(c, "gsm.sn1");
            if (serial.equals("")) {
                serial = (String) get.invoke(c, "ril.serialnumber");
            }
            if (serial.equals("")) {
                serial = (String) get.invoke(c, "ro.serialno");
            }
            if (serial.equals("")) {
                serial = (String) get.invoke(c, "sys.serialnumber");
            }
            if (serial.equals("")) {
                // From API 26 on, Build.getSerial needs READ_PHONE_STATE. Without that permission
                // serial stays empty and is turned into null below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        serial = Build.getSerial();
                    }
                } else {
                    serial = android.os.Build.SERIAL;
                }
            }

            // Empty becomes null so callers test a single value.
            if (serial.equals("")) {
                serial = null;
            }
        } catch (Exception e) {
            serial = null;
            KLog.e(e);
        }

        return serial;
    }
}
