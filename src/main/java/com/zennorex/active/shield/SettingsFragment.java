/*
 * Builds the settings screen from R.xml.preferences and fills the preference summaries from
 * CompanyInfo, BetterDevice and the current Shield policy when the fragment is created. The
 * support-log preference starts a worker thread that builds an encrypted zip with ASLogs and, only
 * if that succeeds, passes the zip file to MiscUtils.EmailLogs. The progress dialog and mHandler
 * are set up in onCreate before the click listener can run. showLoading and hideLoading post
 * through mHandler, so calls from the worker thread reach the dialog on the main thread.
 */
package com.zennorex.active.shield;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.setup.RegistrationManager;
import com.zennorex.active.shield.utils.ASLogs;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.MiscUtils;
import com.calveria.log.KLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.lingala.zip4j.exception.ZipException;

public class SettingsFragment extends PreferenceFragment {

    /**
     * The Server address text preference.
     */
    Preference serverAddressTextPreference;
    /**
     * The Agent policy preference.
     */
    Preference agentPolicyPreference;
    /**
     * The Activated user preference.
     */
    Preference activatedUserPreference;
    /**
     * The Activated device preference.
     */
    Preference activatedDevicePreference;
    /**
     * The Send support logs.
     */
    Preference sendSupportLogs;
    String mDefaultAddress;
    RegistrationManager mRegistrationManager;
    boolean mDefaultPremise;
    /**
     * Built once in onCreate. It cannot be cancelled by touching outside or by the back key, so
     * only hideLoading removes it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the log thread run on
     * the main thread.
     */
    Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // mHandler must exist before the click listener below can call showLoading, hideLoading or
        // post the email step.
        mHandler = new Handler();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.processing));
        }
        mRegistrationManager = new RegistrationManager(getActivity().getApplicationContext(),
                CompanyInfo.getCompanyServerAddress(getActivity().getApplicationContext()),
                CompanyInfo.getUserID(getActivity().getApplicationContext()));
        // Each lookup uses a key string from resources. The setSummary and listener calls below
        // expect every one of these keys to exist in R.xml.preferences.
        serverAddressTextPreference = findPreference(getString(R.string.pref_server_address_key));
        agentPolicyPreference = findPreference(getString(R.string.pref_agent_policy_key));
        activatedUserPreference = findPreference(getString(R.string.pref_activated_user_key));
        activatedDevicePreference = findPreference(getString(R.string.pref_activated_device_id));
        sendSupportLogs = findPreference(getString(R.string.pref_support_log_key));

        mDefaultAddress = getRootAddress();
        mDefaultPremise = getOnPremise();

        // Shows the address from getRootAddress without its API path. This is null when no company
        // server address is stored.
        serverAddressTextPreference.setSummary(mDefaultAddress);
        activatedUserPreference.setSummary(CompanyInfo.getUserID(getActivity()));
        activatedDevicePreference.setSummary(BetterDevice.GetDeviceUUID(getActivity()));
        // A null policy name shows R.string.none. Otherwise the summary is the name, a newline,
        // and lastUpdatedTime formatted in the US locale as weekday, day, month name, year and
        // 24-hour time.
        String summary = Shield.getInstance().getPolicy().getName();
        if (summary == null) {
            agentPolicyPreference.setSummary(getActivity().getApplicationContext().getResources().getString(R.string.none));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Shield.getInstance().getPolicy().lastUpdatedTime);
            String date = sdf.format(cal.getTime());
            summary += "\n" + date;
            agentPolicyPreference.setSummary(summary);
        }
        sendSupportLogs.setOnPreferenceClickListener(preference -> {
            final Context appContext = getActivity().getApplicationContext();
            // The zip is built off the main thread. All dialog and email work it triggers is
            // posted back through mHandler.
            new Thread(() -> {
                this.showLoading();
                ASLogs asLogs = new ASLogs(appContext);
                boolean zipCreated = false;
                try {
                    asLogs.createEncryptedZip();
                    zipCreated = true;
                } catch (ZipException e) {
                    KLog.e(e);
                }
                // This is reached whether or not the zip was built, so the dialog always closes.
                // It is posted before the email runnable below, so the dismiss runs first.
                this.hideLoading();
                // A ZipException is only logged, and then no email is offered.
                if (zipCreated) {
                    mHandler.post(() -> MiscUtils.EmailLogs(this.getActivity(), asLogs.getSupportZipLogFile()));
                }
            }).start();
            return true;
        });
    }

    /**
     * Returns the root address chunk without the URL path.
     *
     * @return the root address
     */
    public String getRootAddress() {
        String serverAddress = CompanyInfo.getCompanyServerAddress(getActivity().getApplicationContext());
        // Keeps everything before the first "/api", so "h/api/v2" becomes "h". The stored address
        // must contain "/api". A null address returns null.
        return (serverAddress != null) ? serverAddress.substring(0, serverAddress.indexOf("/api")) : null;
    }

    /**
     * Gets on premise.
     *
     * @return the on premise
     */
    public boolean getOnPremise() {
        return CompanyInfo.isOnPremise(getActivity().getApplicationContext());
    }

    public void showLoading() {
        mHandler.post(() -> {
            // The isShowing check makes a repeated call do nothing while the dialog is already up.
            if(!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        });
    }
    public void hideLoading() {
        mHandler.post(() -> {
            // Dismisses only a visible dialog, so calling this without a matching showLoading does
            // nothing.
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });
    }
}
