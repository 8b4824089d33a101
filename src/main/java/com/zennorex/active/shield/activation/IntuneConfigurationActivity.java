/*
 * Gets an access token through the ADAL broker flow and returns the token's device id claim and
 * the account's displayable id to the calling activity as result extras. onCreate shows a progress
 * dialog that cannot be dismissed by the user, clears the token cache and starts acquireToken. The
 * callback decodes the token's payload segment as JSON, reads "deviceid" and calls setResult,
 * which hides the dialog, sets RESULT_OK and finishes. onActivityResult forwards results to the
 * AuthenticationContext so the interactive flow can reach the callback. Every failure path also
 * finishes with RESULT_OK, but with null extras, so callers must inspect the extras rather than
 * the result code.
 */
package com.zennorex.active.shield.activation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zennorex.active.shield.R;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.calveria.log.KLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IntuneConfigurationActivity extends AppCompatActivity {
    public static final int INTUNE_START = 10022;
    public static final String EXTRA_INTUNE_UUID = "uuid";
    public static final String EXTRA_INTUNE_USER_ID = "user_id";

    private AuthenticationContext mAuthContext;
    private static String CORRELATION_ID = "";
    private static String REDIRECT_URL = "mstodo://com.zennorex.active.shield/";
    private static String AUTHORITY_URL = "https://login.microsoftonline.com/common";
    private static String CLIENT_ID = "YOUR_CLIENT_ID";
    private static String RESOURCE_ID = "YOUR_RESOURCE_ID";
    private static String USER_HINT = "";
    // requests the deviceid claim in the access token
    private static String EXTRA_QP = "claims=%7B%22access_token%22%3A%7B%22deviceid%22%3A%7B%22essential%22%3Atrue%7D%7D%7D";

    /**
     * showLoading and hideLoading both use this dialog and post through mHandler, so show and
     * dismiss run on the main thread in the order they were posted.
     */
    ProgressDialog mProgressDialog;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intune_configuration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        boolean isFailed = false;

        // The handler must exist before showLoading below, which posts through it.
        mHandler = new Handler(getMainLooper());

        // A new activity instance always finds this null, so the dialog is built on each onCreate.
        // Since it can't be cancelled, only setResult dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Initializing, please wait ...");
        }
        showLoading();
        try {
            // Broker mode is a process-wide ADAL setting and is set before the context is created.
            // The redirect later passed to acquireToken is the broker redirect from the context.
            AuthenticationSettings.INSTANCE.setUseBroker(true);
            mAuthContext = new AuthenticationContext(this, AUTHORITY_URL, false);

            String redirect = mAuthContext.getRedirectUriForBroker();
            // Emptying the cache means each run asks for a fresh token instead of reusing a cached
            // one.
            mAuthContext.getCache().removeAll();

            // A null or blank correlation id leaves the context's own id in place. A non-blank one
            // must parse as a UUID, or the outer catch ends the activity.
            if (CORRELATION_ID != null && !CORRELATION_ID.trim().equals("")) {
                mAuthContext.setRequestCorrelationId(UUID.fromString(CORRELATION_ID));
            }

            mAuthContext.acquireToken(
                    IntuneConfigurationActivity.this,
                    RESOURCE_ID,
                    CLIENT_ID,
                    redirect,
                    USER_HINT,
                    EXTRA_QP,
                    new AuthenticationCallback<AuthenticationResult>() {
                        @Override
                        public void onError(Exception e) {
                            KLog.e(e);
                            // Errors still finish with RESULT_OK, carrying a null uuid and a null
                            // user id.
                            setResult(null, null);
                        }

                        @Override
                        public void onSuccess(AuthenticationResult result) {
                            KLog.d("", "Success");
                            if (result != null && !result.getAccessToken().isEmpty()) {
                                KLog.d("access token", "received");

                                // split takes a regex, so the dot is escaped. For example,
                                // "aaa.bbb.ccc" gives three parts, and only parts[1], "bbb", is
                                // decoded.
                                String[] parts = result.getAccessToken().split("\\.");

                                if (parts.length == 3) {
                                    try {
                                        // Token segments are unpadded base64url, hence URL_SAFE
                                        // and NO_PADDING. A malformed segment throws
                                        // IllegalArgumentException, which is caught below.
                                        String body = new String(android.util.Base64.decode(parts[1],
                                                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP));
                                        KLog.d("access token body decoded");
                                        JSONObject json = new JSONObject(body);

                                        // optString returns "" when the claim is absent, so the
                                        // caller can get an empty uuid rather than null.
                                        String deviceId = json.optString("deviceid");
                                        // The account's displayable id becomes the user id extra.
                                        String email = result.getUserInfo().getDisplayableId();
                                        setResult(deviceId, email);

                                    } catch (JSONException | IllegalArgumentException e) {
                                        KLog.e("error parsing jwt uuid json body");
                                        setResult(null, null);
                                    }
                                } else {
                                    setResult(null, null);
                                }
                            } else {
                                setResult(null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception during setup, including an unparsable correlation id, ends the
            // activity with null extras through the check below.
            isFailed = true;
            KLog.e(e);
        }

        if (isFailed) {
            setResult(null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mAuthContext != null) {
            mAuthContext.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This overloads the framework setResult. The qualified call below resolves to the framework's
     * two-argument version, not to this method. The result code is RESULT_OK even when both values
     * are null.
     */
    private void setResult(String uuid, String name) {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INTUNE_UUID, uuid);
        intent.putExtra(EXTRA_INTUNE_USER_ID, name);
        IntuneConfigurationActivity.this.setResult(RESULT_OK, intent);
        IntuneConfigurationActivity.this.finish();
    }

    /**
     * Reads the signing certificates of the given broker package.
     *
     * @param packageName
     * @return
     * @throws PackageManager.NameNotFoundException
     * @throws AuthenticationException
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private List<X509Certificate> readCertDataForBrokerApp(final String packageName)
            throws PackageManager.NameNotFoundException,
            AuthenticationException, IOException, GeneralSecurityException {

        final PackageInfo packageInfo = getApplicationContext().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        byte[] brokerData = null;

        if (null == packageInfo) {
            throw new AuthenticationException(ADALError.APP_PACKAGE_NAME_NOT_FOUND,
                    "No broker package existed.");
        }

        if (null == packageInfo.signatures || packageInfo.signatures.length == 0) {
            throw new AuthenticationException(ADALError.BROKER_APP_VERIFICATION_FAILED,
                    "No signature associated with the broker package.");
        }

        final List<X509Certificate> certList =
                new ArrayList<X509Certificate>(packageInfo.signatures.length);

        for (final Signature currentSignature : packageInfo.signatures) {
            brokerData = currentSignature.toByteArray();

            final ByteArrayInputStream signInputStream =
                    new ByteArrayInputStream(brokerData);
            try {
                final CertificateFactory certFactory =
                        CertificateFactory.getInstance("X509");
                certList.add(
                        (X509Certificate) certFactory.generateCertificate(signInputStream));
            } catch (final CertificateException e) {
                throw new AuthenticationException(ADALError.BROKER_APP_VERIFICATION_FAILED);
            }
        }

        return certList;
    }

    public void showLoading() {
        mHandler.post(new Runnable() {
            public void run() {
                // Checking first means a repeated showLoading doesn't call show on a dialog
                // already visible.
                if (!mProgressDialog.isShowing())
                    mProgressDialog.show();
            }
        });
    }

    public void hideLoading() {
        mHandler.post(new Runnable() {
            public void run() {
                // Dismissing only while showing makes a second hideLoading harmless.
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        });
    }
}
