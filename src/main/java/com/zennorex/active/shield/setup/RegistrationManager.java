/*
 * Enrolls the device with a management server and keeps the outcome in a private preferences file
 * so that it survives restarts. The constructor reads the stored registration flag and cid, and
 * the on-premise setting, once. register() then does one of three things: it skips, it does
 * nothing, or, on an on-premise device, it gathers device details and calls the server through
 * RegisterUnmanaged. After that call it stores the cid on success, reports the attempt to
 * Crashlytics and fetches the privacy policy. unregister() clears only the stored flag.
 */
package com.zennorex.active.shield.setup;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennorex.active.shield.RegisterUnmanaged;
import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.utils.DeviceInfo;
import com.zennorex.active.shield.exception.RegistrationException;
import com.zennorex.active.shield.privacy.PrivacyPolicy;
import com.zennorex.active.shield.utils.AgentVersionUtil;
import com.zennorex.active.shield.utils.PlayUtils;
import com.zennorex.active.shield.utils.ProfileUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.io.IOException;

public class RegistrationManager {
    private static final String TAG = "RegistrationManager";
    /**
     * Preference key for the server-assigned cid, also read by the static GetCID.
     */
    private static final String CID = "cid";
    /**
     * Cached copy of the IS_REGISTERED preference, kept in step by registrationCompleted and
     * unregister.
     */
    private boolean mIsRegistered = false;
    private Context mContext;
    private String mCid;
    private String mServerAddress = null;
    private SharedPreferences mRegistrationSharedPreference;
    private static final String REGISTRATION_PREF = "server_registration_pref";
    private static final String IS_REGISTERED = "is_registered";
    private boolean mIsOnPremise = false;
    private String mUser = null;

    public RegistrationManager(Context context, String server, String userName) {
        this.mContext = context;
        mRegistrationSharedPreference = this.mContext.getSharedPreferences(REGISTRATION_PREF, Context.MODE_PRIVATE);
        this.mServerAddress = server;
        mUser = userName;
        // Read once here, so a later change to the on-premise setting is not seen by this
        // instance.
        mIsOnPremise = CompanyInfo.isOnPremise(this.mContext);
        mIsRegistered = mRegistrationSharedPreference.getBoolean(IS_REGISTERED, false);

        // Null until a successful registration has stored a cid. This field is read only here,
        // while GetCID reads preferences on every call.
        mCid = mRegistrationSharedPreference.getString(CID, null);
    }

    /**
     * Registers the device with the server.
     *
     * @param forceReRegister register again even if the device is already registered
     */
    public void register(boolean forceReRegister, String csr, String deviceUuid, boolean workProfileRegistration) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        //update the device information regardless of whether or not the device has been registered.
        DeviceInfo.reloadValues(mContext);

        // Created before the branch, so it exists even when nothing is sent.
        RegisterUnmanaged register = new RegisterUnmanaged(mServerAddress);

        // Three outcomes: registered and not forced only logs; otherwise an on-premise device
        // registers; otherwise nothing happens, even when forceReRegister is true.
        if (mIsRegistered && forceReRegister == false) {
            KLog.i(TAG, "Already Registered");
        } else if (mIsOnPremise) { //We only want to be registering/unregistering on premise device
            KLog.d(TAG, "registering device ..");
            String gcm_id = PlayUtils.GetGCMToken(mContext);
            String version = AgentVersionUtil.GetAppVersion(mContext);
            // SECURITY_PATCH exists only from API 23, so older devices send an empty string.
            String securityPatch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.SECURITY_PATCH : "";
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service gives an empty carrier rather than null.
            String deviceCarrier = telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
            String android_serial = null;
            boolean is_workprofile = false;
            boolean is_emtcontainer = false;
            // If the hashed serial cannot be obtained, android_serial stays null and
            // is_workprofile stays false, so registration continues without work-profile data.
            if(workProfileRegistration) {
                try {
                    android_serial = ProfileUtils.GetHashedSerialNumberForWorkProfileConfigurations(ProfileUtils.GetWorkUserHandler(mContext), mContext);
                    is_workprofile = true;
                }
                catch (Exception ex) {
                    KLog.e(ex);
                }
            }
            // A failure here is logged and leaves is_emtcontainer false; registration still
            // proceeds.
            try {
                is_emtcontainer = ProfileUtils.IsRunningUnderPersonalProfile(mContext);
            }
            catch (Exception ex) {
                KLog.e(ex);
            }
            boolean isRegResult = register.register(deviceUuid, mUser, gcm_id, version, securityPatch, csr, mContext.getPackageName(),deviceCarrier,
                    getKnoxVersion(), android_serial, is_workprofile, is_emtcontainer);
            String errorStr = "unable to enroll";
            if (isRegResult) {
                errorStr = "enroll succeeded";
                // Persists the flag and the cid returned by the server.
                registrationCompleted(register.getCid());
            }

            // Recorded on both outcomes with only the message differing, so Crashlytics gets one
            // entry per attempt.
            Exception enrollException = new RegistrationException(errorStr, mServerAddress, mUser, deviceUuid, gcm_id);
            firebaseCrashlytics.recordException(enrollException);

            // Fetched after every on-premise attempt, whether or not enrollment succeeded.
            PrivacyPolicy pp = new PrivacyPolicy(mContext, this.mServerAddress);
            pp.fetch();
        }
    }

    /**
     * True when every character is a digit. An empty string has no characters and also returns
     * true.
     */
    private static boolean CheckNumeric(String str) {
        for (char c : str.toCharArray())
        {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Turns the enum name of the enterprise SDK version into a dotted number by keeping only the
     * all-digit segments between underscores; for example, the name ABC_5_1 splits into ABC, 5 and
     * 1 and yields 5.1. Returns an empty string when the service or version is absent, when the
     * name has one character or fewer, or when a RuntimeException is thrown.
     */
    private String getKnoxVersion() {
        String retVal = "";
        EnterpriseDeviceManager enterpriseDeviceManager = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy");
        try {
            if (enterpriseDeviceManager != null && enterpriseDeviceManager.getEnterpriseSdkVer() != null)
            {
                String androidEnterpriseSdkVersion = enterpriseDeviceManager.getEnterpriseSdkVer().name();
                if(androidEnterpriseSdkVersion != null && androidEnterpriseSdkVersion.length() > 1) {
                    String[] splitVersionSuffix = androidEnterpriseSdkVersion.split("_");
                    StringBuilder sb = new StringBuilder();
                    for(String str : splitVersionSuffix) {
                        if(CheckNumeric(str)) {
                            sb.append(str).append(".");
                        }
                    }
                    retVal = sb.toString();
                    // Drops the dot appended after the last numeric segment. If no segment was
                    // numeric, the string is already empty.
                    if (retVal.endsWith("."))
                        retVal = retVal.substring(0, retVal.length() - 1);
                }
            }
        }
        catch(RuntimeException re)
        {
            KLog.e("Knox is unavailable", re);
        }

        return retVal;
    }

    /**
     * get the CID assigned for this profile by the server
     *
     * @return the CID the device was assigned by the server
     */
    public String getCid() {
        // Returns the value captured by the constructor.
        return mCid;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    /**
     * The device belongs to a on premise corporate device.
     *
     * @return true if on premise
     */
    public boolean isOnPremise() {
        return mIsOnPremise;
    }

    /**
     * Returns the page body only for HTTP 200 with non-empty content; any other status, an empty
     * body or an IOException gives null. The path is appended directly to mServerAddress with no
     * separator added.
     */
    private String fetchPrivacyPolicy() {
        try {
            BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(mServerAddress + "workspace/privacy", null);
            String html = response.response;
            if (response.responseCode == 200 && !TextUtils.isEmpty(html)) {
                return html;
            }
        } catch (IOException e) {
            KLog.e(e);
        }

        return null;
    }

    /**
     * Clears the flag in memory and in preferences, but leaves the stored cid in place.
     */
    public void unregister() {
        mIsRegistered = false;

        SharedPreferences.Editor editor = mRegistrationSharedPreference.edit();
        editor.putBoolean(IS_REGISTERED, false);
        editor.apply();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * GetCID sees the new cid immediately.
     */
    private void registrationCompleted(String cid) {
        mIsRegistered = true;

        SharedPreferences.Editor edit = mRegistrationSharedPreference.edit();
        edit.putBoolean(IS_REGISTERED, true);
        edit.putString(CID, cid);
        edit.apply();
    }

    public static String GetCID(Context context) {
        // Reads the stored cid without building a manager; returns null if none has been stored.
        return context.getSharedPreferences(REGISTRATION_PREF, Context.MODE_PRIVATE).getString(CID, null);
    }
}
