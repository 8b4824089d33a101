/*
 * Handles LanriLor management broadcasts. For the configuration action it parses the JSON extra's
 * "configuration" array of name/value objects to find the server, user and uuid keys. When all
 * three are found it calls configureWithParameters on a new Configuration in a background thread;
 * the status action is only logged. Values found before a JSON error are kept, and registration
 * runs only if all three were found.
 */
package com.zennorex.active.shield.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calveria.log.KLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanrilorConfigurationReceiver extends BroadcastReceiver {

    private static final String TAG = LanrilorConfigurationReceiver.class.getSimpleName();

    // lanrilor messages
    protected static final String MANAGED_CONFIGURATION = "managed_configuration";
    protected static final String MGMT_CONFIG_ACTION = "com.lanrilor.android.MANAGEMENT_CONFIG_ACTION";
    protected static final String MGMT_STATUS_ACTION = "com.lanrilor.android.MANAGEMENT_STATUS_ACTION";

    @Override
    public void onReceive(final Context context, Intent intent) {
        KLog.d(TAG, "lanrilor configuration received");
        // Actions are compared by exact text, and any other action is ignored.
        if (intent.getAction().contentEquals(MGMT_CONFIG_ACTION)) {
            KLog.d(TAG, "configuration action ...");
            String config = intent.getStringExtra(MANAGED_CONFIGURATION);
            String server = null;
            String user = null;
            String uuid = null;
            try {
                JSONObject jsonObject = new JSONObject(config);
                JSONArray jsonArray = jsonObject.getJSONArray("configuration");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Names are matched exactly, unlike the trimmed, case-insensitive match in
                    // LanrilorConfiguration. A later entry with the same name overwrites an
                    // earlier one, and an entry without "name" throws and ends the loop.
                    if (obj.getString("name").equals(Configuration.CONF_SERVER_URL_KEY1) || obj.getString("name").equals(Configuration.CONF_SERVER_URL_KEY2)) {
                        server = obj.getString("value");
                    }
                    if (obj.getString("name").equals(Configuration.CONF_USER_NAME)) {
                        user = obj.getString("value");
                    }
                    if (obj.getString("name").equals(Configuration.CONF_DEVICE_UUID)) {
                        uuid = obj.getString("value");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Copied into final locals so the anonymous Runnable can capture them.
            final String finalServer = server;
            final String finalUser = user;
            final String finalUuid = uuid;
            if (finalServer != null && finalUser != null && finalUuid != null) {
                // registration runs off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread is not tied to the receiver, so it keeps running after
                        // onReceive returns, and the boolean result is discarded.
                        new Configuration(context).configureWithParameters(finalServer, finalUser, finalUuid, true, false);
                    }
                }).start();
            }
        } else if (intent.getAction().contentEquals(MGMT_STATUS_ACTION)) {
            // The status action only produces a log entry; no state changes.
            KLog.d(TAG, "MDM agent status changed ...");
        }
    }
}
