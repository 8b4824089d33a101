/*
 * Each static entry point queues an intent carrying the administrator's new state. onHandleIntent
 * then runs on the IntentService worker thread: it reads the stored server address, builds the
 * JSON body, gets signed headers for that exact body from APIUtils.GetHeader and posts it.
 * Failures are only logged, and nothing is retried.
 */
package com.zennorex.active.shield.setup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.utils.APIUtils;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.calveria.log.KLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that tells the company server when this app's device administrator was enabled or
 * disabled: posts {"udid", "device_admin"} to "device/device_admin" under the stored server
 * address. Nothing is sent before activation.
 */
public class DeviceAdminRegisterService extends IntentService {
    private static final String TAG = DeviceAdminRegisterService.class.getSimpleName();
    private static final String EXTRA_ACTIVATED = "device_admin";

    public DeviceAdminRegisterService() {
        super("DeviceAdminRegisterService");
    }

    public static void DeviceAdminActivated(Context context) {
        start(context, true);
    }

    public static void DeviceAdminDeactivated(Context context) {
        start(context, false);
    }

    /**
     * From Android O the service is started in the foreground, so onCreate must call
     * startForeground soon after, before the intent is handled.
     */
    private static void start(Context context, boolean activated) {
        Intent intent = new Intent(context, DeviceAdminRegisterService.class);
        intent.putExtra(EXTRA_ACTIVATED, activated);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This is the same notification id and syncing notification that
            // RegistrationIntentService uses.
            startForeground(4007, ForegroundUtils.GetSyncingNotification(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String rootAddress = CompanyInfo.getCompanyServerAddress(context);
        // A null intent carries no state to send.
        if (rootAddress == null || intent == null) {
            KLog.d(TAG, "not activated, device admin state not sent");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("udid", BetterDevice.GetDeviceUUID(context));
            jsonObject.put("device_admin", intent.getBooleanExtra(EXTRA_ACTIVATED, false));
            // The headers sign this exact string, and the same string is posted as the body. If
            // the body were rebuilt between signing and posting, the signature could stop
            // matching. A null result means there is no device key yet; then nothing is posted and
            // nothing is logged.
            ArrayList<Pair<String, String>> extra = APIUtils.GetHeader(context, jsonObject.toString());
            if (extra != null) {
                // The stored address already ends with "/api/v2/", so the request goes to the
                // server root plus "/api/v2/device/device_admin".
                BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(rootAddress + "device/device_admin",
                        jsonObject.toString(), BetterURLLoader.JSON, extra);
                KLog.d(TAG, response.responseCode + " " + response.response);
                // A non-200 answer is only logged, and the state change is not sent again.
                if (response.responseCode != HttpURLConnection.HTTP_OK) {
                    KLog.e(TAG, "unable to send device admin state");
                }
            }
        } catch (IOException | JSONException e) {
            KLog.e(TAG, "", e);
        }
    }
}
