/*
 * Entry screen that sends the user either to the activation screen or through the Intune
 * configuration flow. The choice depends on the "intune_activation" intent extra. The Intune path
 * starts IntuneConfigurationActivity for result 10022, registers the returned device and user IDs
 * on a worker thread, and ends with RESULT_OK or RESULT_CANCELED for the caller. mHandler and the
 * progress dialog are created at the top of onCreate, before either path can use them.
 */
package com.zennorex.active.shield;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zennorex.active.shield.activation.Configuration;
import com.zennorex.active.shield.activation.IntuneConfiguration;
import com.zennorex.active.shield.activation.IntuneConfigurationActivity;
import com.zennorex.active.shield.setup.ActivateActivity;
import com.calveria.log.KLog;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Saved as true in the default shared preferences every time launch runs.
     */
    private static final String DISCLOSURE_KEY = "device_admin_security_disclosure";
    SharedPreferences appSettingPref;
    ProgressDialog mProgressDialog;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so the loading and finish steps posted from the registration
        // thread run there.
        mHandler = new Handler();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.initializing_wait));
        }
        appSettingPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With the extra set, an already activated app returns RESULT_OK at once without showing
        // any screen.
        if (getIntent().getBooleanExtra("intune_activation", false)) {
            if (!ActiveShieldApplication.isASActivated(this.getApplicationContext())) {
                startIntuneMAM();

            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Without the extra, the app always goes straight to the activation screen.
            launch();
        }
    }

    private void checkInstallReferer() {
        new Thread(() -> {

            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this.getApplicationContext()).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        // Connection established.
                        KLog.d("Install referer is ready");
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    KLog.e("install referer service disconnected");
                }
            });

            long startTime = System.currentTimeMillis();
            while(!referrerClient.isReady()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    KLog.e(e);
                }
                if((System.currentTimeMillis() - startTime) >= REFERER_TIMEOUT) {
                    break;
                }
            }
            if(referrerClient.isReady()) {
                try {
                    ReferrerDetails details = referrerClient.getInstallReferrer();
                    Uri uri = Uri.parse(details.getInstallReferrer());
                    boolean boolParam = uri.getBooleanQueryParameter("intune_activation",false);
                    KLog.d(boolParam);
                } catch (RemoteException e) {
                    KLog.e(e);
                }
            }
            referrerClient.endConnection();
        }).start();
    }

    private static final int REFERER_TIMEOUT = 10000;
    private void launch() {

        SharedPreferences.Editor editor = appSettingPref.edit();
        editor.putBoolean(DISCLOSURE_KEY, true);
        editor.apply();
        // finish follows right away, so the splash screen does not stay in the back stack.
        startActivity(new Intent(this.getApplicationContext(), ActivateActivity.class));
        finish();
    }

    private void startIntuneMAM() {
        Intent i = new Intent(this.getApplicationContext(), IntuneConfigurationActivity.class);
        // 10022 is the request code that onActivityResult checks for.
        startActivityForResult(i, 10022);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10022) {
            if (resultCode == RESULT_OK) {
                // The "uuid" and "user_id" extras come from IntuneConfigurationActivity. A missing
                // device ID cancels the flow.
                final String deviceID = data.getStringExtra("uuid");
                final String userID = data.getStringExtra("user_id");
                KLog.d("In-tune Device ID -> " + deviceID);
                if(deviceID != null) {
                    showLoading();
                    new Thread(() -> {
                        // register returns its result only when it is done, so it runs on a new
                        // thread to keep the main thread free. The loading dialog was posted just
                        // before.
                        boolean isActivated = new IntuneConfiguration(getApplicationContext(), userID).register(deviceID, userID, Configuration.MDM_VENDOR.INTUNE);
                        if (!isActivated) {
                            // hideLoading is posted before the toast and finish runnable, so the
                            // dialog is dismissed before the activity ends.
                            this.hideLoading();
                            mHandler.post(() -> {
                                Toast.makeText(SplashScreenActivity.this.getApplicationContext(), "MAM configuration failed. Please contact your administrator!", Toast.LENGTH_LONG).show();
                                setResult(RESULT_CANCELED);
                                finish();
                            });
                        } else {
                            this.hideLoading();
                            // On success the caller receives RESULT_OK.
                            mHandler.post(() -> {
                                setResult(RESULT_OK);
                                finish();
                            });
                        }
                    }).start();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                // Any result other than RESULT_OK from the configuration screen ends this activity
                // with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void showLoading() {
        // Posted so the dialog is shown on the main thread even when called from elsewhere. The
        // isShowing check avoids showing it twice.
        mHandler.post(() -> {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        });
    }

    private void hideLoading() {
        mHandler.post(() -> {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });
    }
}
