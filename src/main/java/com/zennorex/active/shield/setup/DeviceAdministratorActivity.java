/*
 * onCreate returns at once when the administrator is already active. Otherwise it shows the
 * optional disclosure and then launches the system's add-admin screen. onActivityResult asks
 * DeviceAdminUtils for the real state instead of trusting the screen's result code. requestStarted
 * is saved across recreation so that a recreated activity waits for the pending result instead of
 * asking a second time.
 */
package com.zennorex.active.shield.setup;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.utils.DeviceAdminUtils;
import com.calveria.log.KLog;

/**
 * Asks the user to enable this app's device administrator and returns RESULT_OK once it is active,
 * RESULT_CANCELED otherwise. While the "device_admin_security_disclosure" setting is on, the
 * disclosure is shown before the system's request.
 */
public class DeviceAdministratorActivity extends AppCompatActivity {
    private static final String TAG = DeviceAdministratorActivity.class.getSimpleName();
    private static final String DISCLOSURE_KEY = "device_admin_security_disclosure";
    private static final int REQUEST_ADD_DEVICE_ADMIN = 10068;
    private static final String STATE_REQUEST_STARTED = "request_started";
    /**
     * This is set once the system request is launched and restored in onCreate from the saved
     * state.
     */
    private boolean requestStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity was recreated while the system screen was open, so it waits for
        // onActivityResult without showing any UI.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_REQUEST_STARTED, false)) {
            requestStarted = true;
            return;
        }
        if (DeviceAdminUtils.isDeviceAdminActivated(getApplicationContext())) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        SharedPreferences appSettingPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The disclosure is off when the setting was never stored.
        if (appSettingPref.getBoolean(DISCLOSURE_KEY, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.disclosure));
            builder.setMessage(getResources().getString(R.string.device_admin_disclosure));
            // The dialog can't be dismissed and has only an OK button, so it always leads on to
            // the system request.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> requestDeviceAdmin());
            builder.create().show();
        } else {
            requestDeviceAdmin();
        }
    }

    private void requestDeviceAdmin() {
        KLog.d(TAG, "requesting device administrator");
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminUtils.GetDeviceAdministrationComponentName(getApplicationContext()));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.device_admin_disclosure));
        startActivityForResult(intent, REQUEST_ADD_DEVICE_ADMIN);
        // The flag is set only after launching. If the activity is recreated while the dialog is
        // still up, the flag is false and the dialog shows again.
        requestStarted = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_REQUEST_STARTED, requestStarted);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_DEVICE_ADMIN) {
            // If the user backs out of the system screen, isDeviceAdminActivated stays false and
            // the result is RESULT_CANCELED.
            setResult(DeviceAdminUtils.isDeviceAdminActivated(getApplicationContext()) ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
