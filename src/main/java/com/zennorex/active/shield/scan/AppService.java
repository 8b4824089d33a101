/*
 * Reports the device's installed apps to the company server from a background IntentService.
 * SendAppListToServer starts the service, and its worker thread runs sendListToServer, which lists
 * apps through DeviceApps, adds the agent's own package, turns each into a JSON record with
 * buildAppInfoObject and posts the array in one request. JSON and IO failures are logged in
 * onHandleIntent, and the server's reply is only logged, never stored or returned. On Android O
 * and later the service runs in the foreground under notification 4006.
 */
package com.zennorex.active.shield.scan;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends IntentService {

    private static final String TAG = AppService.class.getSimpleName();

    public AppService() {
        super("AppService");
    }

    public static void SendAppListToServer(final Context context) {
        Intent intent = new Intent(context, AppService.class);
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
            startForeground(4006, ForegroundUtils.GetScanningNotification(getApplicationContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.d("Done with sending app list to server task");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            sendListToServer();
        } catch (JSONException | IOException e) {
            KLog.e(e);
        }
    }

    private void sendListToServer() throws JSONException, IOException {
        // No separator is added, so the stored server address must supply any trailing slash
        // before "company/application".
        String endPoint = CompanyInfo.getCompanyServerAddress(this.getApplicationContext()) + "company/application";
        DeviceApps deviceApps = new DeviceApps(getApplicationContext());
        ArrayList<App> apps = deviceApps.list(true, false);
        JSONArray appJSONArray = new JSONArray();

        for (int i = 0; i < apps.size(); i++) {
            JSONObject appInfo = buildAppInfoObject(apps.get(i));
            appJSONArray.put(appInfo);
        }

        // The agent itself is always reported as well
        String packageName = getApplicationInfo().packageName;
        App app = DeviceApps.GetInfo(getApplicationContext().getPackageManager(), packageName);
        // TextUtils.isEmpty covers both null and "", and in either case the hash is computed from
        // the APK so the agent's record carries one.
        if (TextUtils.isEmpty(app.getSHA256())) {
            String sha256 = DeviceApps.getAPKSHA256(getApplicationContext().getPackageManager(), packageName);
            app.setSHA256(sha256);
        }


        JSONObject appInfo = buildAppInfoObject(app);
        appJSONArray.put(appInfo);


        // The timing covers only the post and the handling of its response.
        long startTime = System.currentTimeMillis();
        BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(
                endPoint,
                appJSONArray.toString(),
                BetterURLLoader.JSON,
                null);
        if(response.response != null) {
            KLog.d(TAG, response.response);
            if(response.responseCode == 200) {
                // Parsing throws JSONException if a 200 body is not a JSON object; onHandleIntent
                // catches and logs it.
                JSONObject responseObject = new JSONObject(response.response);
                KLog.d(responseObject.toString());
            }
        }
        long endTime = System.currentTimeMillis();
        KLog.d(String.format(Locale.US, "Sending app list to server took %d milli seconds", endTime - startTime));
    }

    private JSONObject buildAppInfoObject(App app) throws JSONException {
        JSONObject appInfo = new JSONObject();
        appInfo.put("bundle_id", app.getPackageName());
        appInfo.put("platform", "Android");
        appInfo.put("app_name", app.getName());
        appInfo.put("version", app.getVersionName());
        // The device id is looked up again for every app record.
        appInfo.put("udid", BetterDevice.GetDeviceUUID(getApplicationContext()));
        appInfo.put("status", "installed");

        JSONObject extras = new JSONObject();
        extras.put("sha256", app.getSHA256());

        // cert_hash is left out when the app has no certificate hashes; an empty array still
        // produces an empty list.
        if(app.getCertificateHash() != null) {
            JSONArray hashesJArray = new JSONArray();
            for (int i = 0; i < app.getCertificateHash().length; i++) {
                hashesJArray.put(app.getCertificateHash()[i]);
            }
            extras.put("cert_hash", hashesJArray);
        }
        // extras is stored as its string form, so the server receives nested JSON text, such as
        // "{\"sha256\":\"...\"}", rather than an object.
        appInfo.put("extras", extras.toString());
        return appInfo;
    }
}
