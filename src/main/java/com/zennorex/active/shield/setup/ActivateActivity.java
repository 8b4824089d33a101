/*
 * Activation screen that links the device to a server in one of three ways: from the launching
 * URI's query parameters, from a "serverurl" extra, or by probing device-management sources in a
 * fixed order on an io thread. If none of these applies, the user goes through the email
 * verification fragment and then the device administrator screen. onCreate shows the fragment,
 * registers a local "activation_completed" receiver and asks for runtime permissions. onResume
 * picks the path unless the device is already activated. A shared progress dialog is toggled
 * through a main-thread Handler, and two subscriptions keep each background activation from
 * starting twice.
 */
package com.zennorex.active.shield.setup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.R;
import com.zennorex.active.shield.RestrictionConfigurations;
import com.zennorex.active.shield.activation.LanrilorConfiguration;
import com.zennorex.active.shield.activation.CitrixConfiguration;
import com.zennorex.active.shield.activation.Configuration;
import com.zennorex.active.shield.activation.IntuneConfiguration;
import com.zennorex.active.shield.activation.IntuneConfigurationActivity;
import com.zennorex.active.shield.activation.MDMConfiguration;
import com.zennorex.active.shield.activation.MDMVendor;
import com.zennorex.active.shield.activation.MobileIronConfiguration;
import com.zennorex.active.shield.activation.VerificationPresenter;
import com.zennorex.active.shield.activation.VerifyEmailFragment;
import com.zennorex.active.shield.engine.utils.DeviceInfo;
import com.zennorex.active.shield.utils.ASLogs;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.DeviceAdminUtils;
import com.zennorex.active.shield.utils.MiscUtils;
import com.zennorex.active.shield.utils.ProfileUtils;
import com.google.android.material.snackbar.Snackbar;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Locale;

import net.lingala.zip4j.exception.ZipException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements VerifyEmailFragment.Listener so the email fragment reports its outcome through
 * verificationCompleted.
 */
public class ActivateActivity extends AppCompatActivity implements
        VerifyEmailFragment.Listener {
    private static final String TAG = ActivateActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to results
     * carrying this code.
     */
    private static final int ACTIVE_SHIELD_REQUEST_ACCOUNT_PERMISSION = 11;

    /**
     * Created once in onCreate. It is not cancelable, so only hideLoading or the activation
     * receiver can close it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Built in onCreate on the main thread, so anything posted to it runs on the UI thread even
     * when posted from io or worker threads.
     */
    Handler mHandler;
    private BroadcastReceiver mRestrictionsReceiver = null;
    private BroadcastReceiver mActivatedViaMDMReceiver = null;
    View rootView;
    /**
     * Filled from the IntuneConfigurationActivity result. While it is non-null, onResume neither
     * shows the dialog nor restarts the probing chain, so coming back from that screen does not
     * start a second run.
     */
    String intuneDeviceUUID = null;
    /**
     * Non-null and still subscribed means a probing run is in flight; startMDMActivationObservable
     * returns early in that case and onDestroy cancels it.
     */
    Subscription mdmActivationSubscription;
    /**
     * Same in-flight guard as above, for the URL-scheme activation started from onResume.
     */
    Subscription urlSchemeActivationSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        // The decor view serves as the anchor for the Snackbar shown when the Intune registration
        // fails.
        rootView = getWindow().getDecorView();
        mHandler = new Handler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_activate);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.initializing_wait));
        }

        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing one, and replacing it again would reset its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.verify_body_content, VerifyEmailFragment.newInstance(), VerifyEmailFragment.TAG)
                    .commit();
        }

        // Registered only on API 21 and above, and kept in a field so onDestroy unregisters it
        // only when it was actually registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final IntentFilter restrictionsFilter =
                    new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            mRestrictionsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            registerReceiver(mRestrictionsReceiver, restrictionsFilter);
        }

        // Acts only when the "status" extra is true. The toast appears only when "mdm_extra" is
        // also true. recreate() rebuilds the activity, so the next onResume finds the stored
        // activation and returns early.
        mActivatedViaMDMReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("status", false)) {
                    hideLoading();
                    if (intent.getBooleanExtra("mdm_extra", false)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.activated_via_mdm), Toast.LENGTH_LONG).show();
                    }
                    recreate();
                }
            }
        };
        IntentFilter filter = new IntentFilter("activation_completed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mActivatedViaMDMReceiver, filter);

        // Asks for any missing permissions up front, because the probing chain later only checks
        // them (requestIfMissing false) and cannot prompt.
        isIntunePermissionGranted(true);
    }

    /**
     * Posting through mHandler lets background code such as the support-log thread call this
     * safely. The isShowing check makes repeated calls harmless.
     */
    public void showLoading() {
        mHandler.post(() -> {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        });
    }

    public void hideLoading() {
        mHandler.post(() -> {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Returns true only when nothing needs asking. GET_ACCOUNTS is needed only when the company
     * portal app is installed. On API 26+, a denied coarse location adds both location
     * permissions, and READ_PHONE_STATE is needed only when the agent app is installed. Example:
     * API 26, coarse location denied, no apps installed, so the list is [FINE, COARSE] and the
     * method returns false, prompting only if requestIfMissing is true.
     */
    private boolean isIntunePermissionGranted(boolean requestIfMissing) {
        KLog.d("Checking permissions ...");
        ArrayList<String> permissionsToAsk = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED
                && IntuneConfiguration.isCompanyPortalAppInstalled(getApplicationContext())) {
            permissionsToAsk.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                permissionsToAsk.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissionsToAsk.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            CitrixConfiguration citrixConfiguration = new CitrixConfiguration(getApplicationContext());
            if (citrixConfiguration.isAgentAppInstalled() &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                permissionsToAsk.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        if (!permissionsToAsk.isEmpty()) {
            if (requestIfMissing) {
                KLog.d("Asking for " + permissionsToAsk.toString());
                ActivityCompat.requestPermissions(this,
                        permissionsToAsk.toArray(new String[permissionsToAsk.size()]),
                        ACTIVE_SHIELD_REQUEST_ACCOUNT_PERMISSION);
            }
            return false;
        }
        return true;
    }

    /**
     * initialize() must run first. configureAgent is tried next, and configureViaAPI with the
     * device serial number is the fallback only when the agent attempt fails and the configuration
     * reports itself initialized. Returns whichever result was obtained last.
     */
    private boolean checkLanriLorConfiguration() {
        LanrilorConfiguration lanriLorConfiguration = new LanrilorConfiguration(getApplication());
        lanriLorConfiguration.initialize();
        boolean lanriLorRegistration = false;
        if ((lanriLorRegistration = lanriLorConfiguration.configureAgent()) == false) {
            if (lanriLorConfiguration.isInitialized()) {
                lanriLorRegistration = lanriLorConfiguration.configureViaAPI(Configuration.GetSerialNumber(getApplicationContext()));
            }
        }
        return lanriLorRegistration;
    }

    /**
     * Works only on API 21+. It reads server address, user and device id from the app
     * restrictions. If any of them is empty and the app runs in the personal profile, it asks
     * MDMConfiguration for the work profile's settings, keyed by the hashed work-profile serial.
     * On success the server comes from the pair's second value, the user from the configuration,
     * and the device id from the device UUID.
     */
    private boolean checkAndroidForWorkConfigurations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RestrictionConfigurations restrictionConfigurations = new RestrictionConfigurations(getApplicationContext());
            restrictionConfigurations.read(true);
            String serverAddress = restrictionConfigurations.getSeverAddress();
            String userId = restrictionConfigurations.getUser();
            String deviceId = restrictionConfigurations.getDeviceId();

            if ((TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId))) {
                if (ProfileUtils.IsRunningUnderPersonalProfile(getApplicationContext())) {
                    UserHandle userHandle = ProfileUtils.GetWorkUserHandler(getApplicationContext());
                    String workProfileId = ProfileUtils.GetHashedSerialNumberForWorkProfileConfigurations(userHandle, getApplicationContext());
                    KLog.d("Work Profile ID -> " + workProfileId);
                    MDMConfiguration mdmConfiguration = new MDMConfiguration("https://main.activation.example");
                    Pair<Boolean, String> configurations = mdmConfiguration.obtainWorkConfiguration(workProfileId);
                    if (configurations.first) {
                        serverAddress = configurations.second;
                        userId = mdmConfiguration.getUserId();
                        deviceId = BetterDevice.GetDeviceUUID(getApplicationContext());
                    }
                }
            }
            // Configuration is attempted only when all three values are present. A failed
            // configureWithParameters is logged and falls through to false.
            if (!(TextUtils.isEmpty(serverAddress)
                    || TextUtils.isEmpty(userId)
                    || TextUtils.isEmpty(deviceId))) {
                Configuration configuration = new Configuration(getApplicationContext());
                if (configuration.configureWithParameters(serverAddress, userId, deviceId, true, true)) {
                    return true;
                }
                KLog.e(TAG, "unable to activate android for work");
            }
        }
        return false;
    }

    /**
     * check() is tried first. The manual check with the device UUID and serial number runs only
     * when the agent is installed; otherwise the result is false.
     */
    private boolean checkMobileIronConfigurations() {
        MobileIronConfiguration mobileIronConfiguration = new MobileIronConfiguration(getApplicationContext());
        mobileIronConfiguration.initialize();

        if (mobileIronConfiguration.check()) {
            return true;
        }

        if (mobileIronConfiguration.isAgentInstalled()) {
            return mobileIronConfiguration.manuallyCheck("https://dev.activation.example", DeviceInfo.getUUID(), DeviceInfo.serial_number);
        }

        return false;
    }

    /**
     * Registers only when the agent app is installed, so a device without it costs no registration
     * attempt.
     */
    private boolean checkCitrixXenMobileConfigurations() {
        CitrixConfiguration citrixConfiguration = new CitrixConfiguration(getApplicationContext());
        if (citrixConfiguration.isAgentAppInstalled()) {
            return citrixConfiguration.register();
        }
        return false;
    }

    /**
     * Only tests whether the company portal is installed. Actual registration happens later in
     * onActivityResult, after IntuneConfigurationActivity returns a device UUID.
     */
    private boolean checkIntuneConfigurations() {
        return IntuneConfiguration.isCompanyPortalAppInstalled(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.i("resuming activate activity ... ");
        // A stored company server address or an MDM activation flag means the device is already
        // activated, so no dialog is shown and no activation is started.
        if (CompanyInfo.getCompanyServerAddress(getApplicationContext()) != null
                || CompanyInfo.ISActivatedViaMDM(getApplicationContext())) {
            return;
        }

        // A device admin left active while the device is not activated is removed before
        // activation starts again.
        if (DeviceAdminUtils.isDeviceAdminActivated(getApplicationContext())) {
            DeviceAdminUtils.removeDeviceAdmin(getApplicationContext());
        }
        String userId = null;
        String serverAddress = null;
        boolean validUrlScheme = false;
        String deviceId = null;
        boolean mdmEnrollment = false;
        String mdmEnrollmentValue = null;

        // Reads the query parameters userid, serverurl, udid and mdm. The URL path is taken only
        // when both userid and serverurl are non-empty; udid may be missing.
        Uri data = getIntent().getData();
        if (data != null) {
            KLog.d(data.toString());
            userId = data.getQueryParameter("userid");
            serverAddress = data.getQueryParameter("serverurl");
            deviceId = data.getQueryParameter("udid");
            mdmEnrollmentValue = data.getQueryParameter("mdm");
            if (!(TextUtils.isEmpty(userId)
                    || TextUtils.isEmpty(serverAddress))) {
                validUrlScheme = true;
            }
        }

        // Example: returning from IntuneConfigurationActivity with a uuid and no URI data shows no
        // dialog here, because onActivityResult shows it before registering.
        if (validUrlScheme || intuneDeviceUUID == null) {
            showLoading();
        }

        if (validUrlScheme) {
            KLog.d(String.format(Locale.US, "attempting to register via url scheme ... %s, %s", serverAddress, userId));
            // Only the exact value "1" turns on MDM enrollment; any other value, such as "true",
            // leaves it off.
            if (!TextUtils.isEmpty(mdmEnrollmentValue) && mdmEnrollmentValue.equals("1")) {
                mdmEnrollment = true;
                KLog.d("device id extracted from url scheme ... attempting mdm enrollment");
            }
            startActivationViaURLScheme(serverAddress, userId, deviceId, mdmEnrollment);
        } else {
            // serverAddress is non-null here only when the URI had serverurl but no userid.
            // Example: ?serverurl=x with no userid makes validUrlScheme false, and x becomes the
            // pre-configured address. Otherwise the "serverurl" extra is used, and an empty string
            // becomes null so that the probing chain runs instead.
            String preConfiguredServerAddress = serverAddress != null ? serverAddress : getIntent().getStringExtra("serverurl");
            if (TextUtils.isEmpty(preConfiguredServerAddress)) preConfiguredServerAddress = null;
            if (intuneDeviceUUID == null) {
                KLog.d("attempting to register via MDM ...");
                startMDMActivationObservable(preConfiguredServerAddress);
            }
        }
    }

    /**
     * Runs configureWithParameters on an io thread and delivers on the main thread, using the
     * device UUID when the URI had no udid. An error or a false result hides the dialog. On a true
     * result the dialog stays up until the activation receiver hides it.
     */
    private void startActivationViaURLScheme(String serverAddress, String userId, String deviceId, boolean mdmEnrollment) {
        if (urlSchemeActivationSubscription != null && !urlSchemeActivationSubscription.isUnsubscribed()) {
            return;
        }
        urlSchemeActivationSubscription = Observable.fromCallable(() -> {
            Configuration c = new Configuration(getApplicationContext());
            return c.configureWithParameters(serverAddress, userId, deviceId == null ? BetterDevice.GetDeviceUUID(getApplicationContext()) : deviceId, mdmEnrollment, false);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.d("error", e);
                        hideLoading();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        KLog.i("next ..." + result);
                        if (!result) {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * With a pre-configured address, configureManually runs and its result is not used, so the
     * stream always emits (false, NONE) and the dialog is hidden. Otherwise sources are tried in
     * order: restrictions, LanriLor, MobileIron, Citrix, then Intune, and the first success wins.
     */
    private void startMDMActivationObservable(String preConfiguredServerAddress) {
        if (mdmActivationSubscription != null && !mdmActivationSubscription.isUnsubscribed()) {
            return;
        }
        mdmActivationSubscription = Observable.fromCallable(() -> {
            if (preConfiguredServerAddress != null) {
                KLog.d("enrolling with pre-configured mdm url ...");
                Configuration configuration = new Configuration(getApplicationContext());
                // Colons are stripped from the Wi-Fi MAC address, e.g. "AA:BB:CC" becomes
                // "AABBCC", and the result is passed as the second argument.
                String serialNumber = DeviceInfo.wifi_mac_address.replaceAll(":", "");
                configuration.configureManually(preConfiguredServerAddress, serialNumber, DeviceInfo.serial_number);
            } else {
                KLog.d("Starting mdm work ...");
                if (checkAndroidForWorkConfigurations()) {
                    return new Pair<>(true, MDMVendor.ANDROID_FOR_WORK);
                } else if (checkLanriLorConfiguration()) {
                    return new Pair<>(true, MDMVendor.LANRILOR);
                } else if (checkMobileIronConfigurations()) {
                    return new Pair<>(true, MDMVendor.MOBILEIRON);
                } else if (checkCitrixXenMobileConfigurations()) {
                    return new Pair<>(true, MDMVendor.CITRIX);
                } else if (isIntunePermissionGranted(false) && checkIntuneConfigurations()) {
                    return new Pair<>(true, MDMVendor.INTUNE);
                }
            }
            return new Pair<>(false, MDMVendor.NONE);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pair<Boolean, MDMVendor>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.d("error", e);
                        hideLoading();
                    }

                    @Override
                    public void onNext(Pair<Boolean, MDMVendor> result) {
                        // A failed probe hides the dialog. An Intune match also hides it and opens
                        // IntuneConfigurationActivity with request 10022, whose result is handled
                        // in onActivityResult.
                        if (!result.first) {
                            hideLoading();
                        }
                        if (result.second.equals(MDMVendor.INTUNE)) {
                            hideLoading();
                            Intent intent = new Intent(getApplicationContext(), IntuneConfigurationActivity.class);
                            startActivityForResult(intent, 10022);
                        }
                    }
                });
    }

    /**
     * Unregisters both receivers and cancels any in-flight activation, so no callback reaches the
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRestrictionsReceiver != null) {
            unregisterReceiver(mRestrictionsReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivatedViaMDMReceiver);

        if (mdmActivationSubscription != null && !mdmActivationSubscription.isUnsubscribed()) {
            mdmActivationSubscription.unsubscribe();
        }

        if (urlSchemeActivationSubscription != null && !urlSchemeActivationSubscription.isUnsubscribed()) {
            urlSchemeActivationSubscription.unsubscribe();
        }
    }

    /**
     * A verified email opens DeviceAdministratorActivity under request 10067. Otherwise a toast is
     * shown and the user stays on this screen.
     */
    @Override
    public void verificationCompleted(boolean verified) {
        if (verified) {
            KLog.d(TAG, "Verification completed, good to go, launch device admin activity");
            startActivityForResult(new Intent(getApplicationContext(), DeviceAdministratorActivity.class),
                    10067);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_to_activate),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, HomeActivity is opened; any other result shows the failure toast. This
        // activity finishes in both cases.
        if (requestCode == 10067) {
            boolean result = true;
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(i);
            } else {
                result = false;
            }
            if (!result) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_to_activate), Toast.LENGTH_LONG).show();
            }
            finish();
        } else if (requestCode == 10022 && resultCode == RESULT_OK) {
            intuneDeviceUUID = data.getStringExtra("uuid");
            final String userId = data.getStringExtra("user_id");
            KLog.d("In-tune Device ID -> " + intuneDeviceUUID);
            if (intuneDeviceUUID != null) {
                showLoading();
                // Registration runs on a plain thread. On failure the dialog is hidden and a
                // Snackbar is shown; on success the dialog stays until the activation receiver
                // closes it.
                new Thread(() -> {
                    IntuneConfiguration intuneConfiguration = new IntuneConfiguration(getApplicationContext(), userId);
                    if (!intuneConfiguration.register(intuneDeviceUUID, userId, Configuration.MDM_VENDOR.INTUNE)) {
                        hideLoading();
                        Snackbar.make(rootView, "Intune configuration failed. Please contact your administrator!", Snackbar.LENGTH_LONG).show();
                    }
                }).start();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_start_over) {
            // Start over clears the saved activation preference, recreates the activity and puts a
            // fresh verification fragment in place. This branch alone returns true directly.
            VerificationPresenter.ClearActivationPreference(getApplicationContext());
            recreate();
            getFragmentManager().beginTransaction()
                    .replace(R.id.verify_body_content, VerifyEmailFragment.newInstance(), VerifyEmailFragment.TAG)
                    .commit();
            return true;
        } else if (id == R.id.action_disclosure) {
            // Non-cancelable disclosure dialog; its OK button only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {

            });
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.disclosure));
            builder.setMessage(getResources().getString(R.string.device_admin_disclosure));
            builder.create().show();
        } else if (id == R.id.action1_support_logs) {
            // Builds the encrypted support zip off the main thread. A ZipException skips the
            // email, and the email intent is posted back through mHandler so it starts on the UI
            // thread.
            new Thread(() -> {
                showLoading();
                boolean result = true;
                ASLogs supportLogs = new ASLogs(getApplicationContext());
                try {
                    supportLogs.createEncryptedZip();
                } catch (ZipException e) {
                    KLog.e(e);
                    result = false;
                }
                hideLoading();
                if (result) {
                    mHandler.post(() -> MiscUtils.EmailLogs(ActivateActivity.this, supportLogs.getSupportZipLogFile()));
                }
            }).start();
        }

        // The disclosure and support-log branches also fall through to here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only logs when the first result is granted. A denial is ignored here; onCreate's request is
     * not retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ACTIVE_SHIELD_REQUEST_ACCOUNT_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                KLog.d("permission granted :)");
            }
        }
    }
}
