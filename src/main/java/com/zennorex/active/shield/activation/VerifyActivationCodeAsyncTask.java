/*
 * Exchanges an activation code for a company server URL and user name. It then registers this
 * device with that server and stores the fetched policy, all on the background thread. The URL and
 * user name are returned only if RegistrationManager reports the device registered. onPostExecute
 * turns that into a listener call with true and both values, or false with nulls.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;
import android.os.AsyncTask;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.policy.DBPolicy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.setup.RegistrationManager;
import com.zennorex.active.shield.utils.BetterCertUtils;
import com.zennorex.active.shield.utils.BetterDevice;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyActivationCodeAsyncTask extends AsyncTask<String, Void, String[]> {
    private final static String TAG = VerifyActivationCodeAsyncTask.class.getSimpleName();
    private Context mContext;
    private VerifyActivationCodeAsyncTaskListener mVerifyActivationCodeAsyncTaskListener;

    VerifyActivationCodeAsyncTask(Context context, VerifyActivationCodeAsyncTaskListener activationCodeAsyncTaskListener) {
        mContext = context;
        mVerifyActivationCodeAsyncTaskListener = activationCodeAsyncTaskListener;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Only the first parameter is used, appended to the query string as given.
        String activationCode = params[0];
        String requestURL = "https://main.vendor.example/api/v1/workspace/company?code=" + activationCode;
        try {
            BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(requestURL, null);
            KLog.d(response.response);
            if (response.responseCode == 200) {
                JSONObject jsonResponse = new JSONObject(response.response);
                // A 200 response without url, any other status, a missing username, or any IO or
                // JSON failure all return null, which means a false verification.
                if (jsonResponse.has("url")) {
                    String url = jsonResponse.getString("url");
                    String userName = jsonResponse.getString("username");
                    String array[] = new String[2];
                    array[0] = url;
                    array[1] = userName;
                    KLog.d(String.format(Locale.US,"URL - %s, UserName - %s", url, userName));
                    // register the device with the company server using a fresh CSR
                    final String finalRootURL = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                    BetterCertUtils certUtils = new BetterCertUtils(mContext);
                    RegistrationManager registrationManager = new RegistrationManager(mContext, finalRootURL + "/api/v2/",userName);
                    // Registers with the CSR from BetterCertUtils and the device UUID; whether it
                    // worked is read afterwards through isRegistered.
                    registrationManager.register(true, certUtils.getCSR(), BetterDevice.GetDeviceUUID(mContext), false);
                    // fetch policy and save it
                    DBPolicy policy = Shield.getInstance().fetchPolicyFromServer(finalRootURL + "/api/v2/", BetterDevice.GetDeviceUUID(mContext));
                    // A null policy is skipped and does not fail activation; only registration
                    // decides the result.
                    if (policy != null) {
                        Shield.getInstance().savePolicy(policy);
                    }
                    return (registrationManager.isRegistered()) ? array : null;

                }else{
                    return  null;
                }
            }
        } catch (IOException | JSONException e) {
            KLog.e(TAG, "", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] response) {
        // Only the two-element URL and user name result counts as success.
        if (response != null && response.length == 2) {
            mVerifyActivationCodeAsyncTaskListener.activationCodeVerified(true, response[0], response[1]);
        } else {
            mVerifyActivationCodeAsyncTaskListener.activationCodeVerified(false, null,null);
        }
    }

    interface VerifyActivationCodeAsyncTaskListener {
        void activationCodeVerified(boolean isVerified, String companyServerAddress, String userID);
    }

}
