/*
 * Each static Reply method queues an Intent whose action names the command and whose extra carries
 * the type; IntentService then handles these one at a time on a single worker thread.
 * onHandleIntent picks the builder for the action and wraps its result in an envelope with the
 * device udid, the action as "command", the type and device_type. It asks APIUtils for headers
 * built from the body text, then posts. The builders call the loaders' loadInBackground directly,
 * so they run on that worker thread. Nothing is retried.
 */
package com.zennorex.active.shield;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.utils.DeviceInfo;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.system.AppSecurityStatus;
import com.zennorex.active.shield.system.AppsStatusLoader;
import com.zennorex.active.shield.system.DeviceThreatInfo;
import com.zennorex.active.shield.system.DeviceThreatLoader;
import com.zennorex.active.shield.system.SystemInfo;
import com.zennorex.active.shield.system.SystemInformationLoader;
import com.zennorex.active.shield.utils.APIUtils;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.zennorex.active.shield.utils.NetworkUtils;
import com.calveria.log.KLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the server's check-in commands: collects the asked-for device information (system,
 * applications, network or running processes) on the worker thread and posts it to
 * "device/checkin" under the stored server address, with the command and the "type" it came with.
 */
public class ServerReplyIntentService extends IntentService {
    private static final String TAG = ServerReplyIntentService.class.getSimpleName();
    /**
     * Each action string is also sent back as the "command" field, so changing one changes what
     * the server receives.
     */
    private static final String ACTION_SYSTEM = "checkin";
    private static final String ACTION_APP = "checkin_app";
    private static final String ACTION_NETWORK = "checkin_network";
    private static final String ACTION_PROCESS = "checkin_running_process";
    private static final String EXTRA_TYPE = "type";

    public ServerReplyIntentService() {
        super("ServerReplyIntentService");
    }

    public static void ReplySystem(Context context, String type) {
        start(context, ACTION_SYSTEM, type);
    }

    public static void ReplyAppInformation(Context context, String type) {
        start(context, ACTION_APP, type);
    }

    public static void ReplyNetworkInformation(Context context, String type) {
        start(context, ACTION_NETWORK, type);
    }

    public static void ReplyProcessInformation(Context context, String type) {
        start(context, ACTION_PROCESS, type);
    }

    private static void start(Context context, String action, String type) {
        Intent intent = new Intent(context, ServerReplyIntentService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_TYPE, type);
        // From Android O a background start must go through startForegroundService, and the
        // service then has a few seconds to call startForeground, which onCreate does.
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
            // The notification keeps the service in the foreground while it works; it goes away
            // when the service stops after its queue empties.
            startForeground(4007, ForegroundUtils.GetSyncingNotification(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String rootAddress = CompanyInfo.getCompanyServerAddress(context);
        // Without a stored server address, an intent or an action there is nothing to send, so the
        // intent is dropped without logging.
        if (rootAddress == null || intent == null || intent.getAction() == null) {
            return;
        }
        try {
            JSONObject data;
            switch (intent.getAction()) {
                case ACTION_SYSTEM:
                    data = systemInformation(context);
                    break;
                case ACTION_APP:
                    data = appInformation(context);
                    break;
                case ACTION_NETWORK:
                    data = networkInformation(context);
                    break;
                case ACTION_PROCESS:
                    data = processInformation(context);
                    break;
                default:
                    // Unknown actions return before anything is built or posted.
                    return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("udid", BetterDevice.GetDeviceUUID(context));
            jsonObject.put("command", intent.getAction());
            // A null type extra leaves the key out, because JSONObject.put with a null value
            // deletes the mapping.
            jsonObject.put("type", intent.getStringExtra(EXTRA_TYPE));
            jsonObject.put("device_type", "android");
            jsonObject.put("data", data);

            // GetHeader receives the exact body text; the object must stay unchanged until the
            // toString below so both strings match. A null result skips the post without logging.
            ArrayList<Pair<String, String>> extra = APIUtils.GetHeader(context, jsonObject.toString());
            if (extra != null) {
                BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(rootAddress + "device/checkin",
                        jsonObject.toString(), BetterURLLoader.JSON, extra);
                // TAG has no format specifiers, so KLog appends the values:
                // "ServerReplyIntentService 200 {...}".
                KLog.d(TAG, response.responseCode + " " + response.response);
                // Only a non-200 code is reported; such a reply's body is examined no further than
                // the log line above.
                if (response.responseCode != HttpURLConnection.HTTP_OK) {
                    KLog.e(TAG, "unable to reply to " + intent.getAction());
                }
            }
        } catch (IOException | JSONException e) {
            // IOException comes from the post and JSONException from building the body; either way
            // this command gets no reply.
            KLog.e(TAG, "", e);
        }
    }

    /**
     * Runs synchronously on the worker thread; each loader call blocks until its data is ready.
     */
    private static JSONObject systemInformation(Context context) throws JSONException {
        // DeviceInfo holds static fields, so they are refreshed here before reading.
        DeviceInfo.reloadValues(context);
        JSONObject data = new JSONObject();
        data.put("device_name", DeviceInfo.device_name);
        data.put("model", DeviceInfo.model);
        data.put("manufacturer", DeviceInfo.manufacturer);
        data.put("os_version", DeviceInfo.os_version);
        // Build.VERSION.SECURITY_PATCH exists from API 23; older devices send an empty string.
        data.put("security_patch", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.SECURITY_PATCH : "");
        data.put("device_capacity_total", DeviceInfo.device_capacity_total);
        data.put("available_size", DeviceInfo.available_size);

        JSONArray rows = new JSONArray();
        // One row per SystemInfo; the enum-typed fields are sent by their constant names.
        for (SystemInfo systemInfo : new SystemInformationLoader(context).loadInBackground()) {
            JSONObject row = new JSONObject();
            row.put("type", systemInfo.getSystemInfoType().name());
            row.put("label", systemInfo.getLabel());
            row.put("level", systemInfo.getLevel());
            row.put("max", systemInfo.getMax());
            row.put("status", systemInfo.getStatusText());
            row.put("health", systemInfo.getSystemInfoHealth().name());
            rows.put(row);
        }
        data.put("system", rows);

        // The threat summary is loaded here, and networkInformation loads its own copy, so each
        // reply reflects the moment it was built.
        DeviceThreatInfo threatInfo = new DeviceThreatLoader(context).loadInBackground();
        JSONObject threats = new JSONObject();
        threats.put("total", threatInfo.getTotalNumberOfThreats());
        threats.put("network", threatInfo.getTotalNumberOfNetworkThreats());
        threats.put("application", threatInfo.getTotalNumberOfApplicationThreats());
        threats.put("device", threatInfo.getTotalNumberOfDeviceThreats());
        threats.put("score", threatInfo.getScore());
        threats.put("risk", threatInfo.getActiveShieldRisk().name());
        data.put("threats", threats);
        return data;
    }

    private static JSONObject appInformation(Context context) throws JSONException {
        AppSecurityStatus status = new AppsStatusLoader(context).loadInBackground();
        JSONObject data = new JSONObject();
        data.put("total_apps", status.getTotalAppCount());
        data.put("malicious_count", status.getMaliciousCount());
        data.put("suspicious_count", status.getSuspiciousCount());
        data.put("blacklisted_count", status.getBlacklistedCount());
        // The full list and the three filtered lists share the row shape built by apps.
        data.put("apps", apps(status.getApps()));
        data.put("malicious", apps(status.getMaliciousApps()));
        data.put("suspicious", apps(status.getSuspiciousApps()));
        data.put("blacklisted", apps(status.getBlacklistedApps()));
        return data;
    }

    /**
     * Each App becomes one object with six keys, and the list order is kept.
     */
    private static JSONArray apps(List<App> apps) throws JSONException {
        JSONArray array = new JSONArray();
        for (App app : apps) {
            JSONObject row = new JSONObject();
            row.put("package_name", app.getPackageName());
            row.put("name", app.getName());
            row.put("version_name", app.getVersionName());
            row.put("version_code", app.getVersionCode());
            row.put("installation_source", app.getInstallationSource());
            row.put("system_app", app.isSystemApp());
            array.put(row);
        }
        return array;
    }

    private static JSONObject networkInformation(Context context) throws JSONException {
        DeviceInfo.reloadValues(context);
        // Wi-Fi is checked once and reused, so the ssid, mac_address and ip_address keys appear
        // only when connected to Wi-Fi.
        boolean wifi = NetworkUtils.isDeviceConnectedToWiFi(context);
        JSONObject data = new JSONObject();
        data.put("connected", NetworkUtils.isNetworkAvailable(context));
        data.put("wifi", wifi);
        // Carrier is sent whether or not Wi-Fi is up.
        data.put("carrier", DeviceInfo.carrier);
        if (wifi) {
            data.put("ssid", NetworkUtils.GetConnectedWiFiName(context));
            data.put("mac_address", DeviceInfo.wifi_mac_address);
            data.put("ip_address", NetworkUtils.GetDeviceIpAddress(context));
        }
        DeviceThreatInfo threatInfo = new DeviceThreatLoader(context).loadInBackground();
        data.put("network_name", threatInfo.getNetworkName());
        data.put("network_threats", threatInfo.getTotalNumberOfNetworkThreats());
        return data;
    }

    private static JSONObject processInformation(Context context) throws JSONException {
        JSONArray processes = new JSONArray();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Either a missing ActivityManager or a null process list yields an empty "processes"
        // array rather than an error.
        List<ActivityManager.RunningAppProcessInfo> running = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo process : running) {
                JSONObject row = new JSONObject();
                row.put("process_name", process.processName);
                row.put("pid", process.pid);
                row.put("uid", process.uid);
                row.put("importance", process.importance);
                // A null pkgList becomes an empty array, so "packages" is always a JSON array.
                row.put("packages", new JSONArray(process.pkgList == null ? new String[0] : process.pkgList));
                processes.put(row);
            }
        }
        JSONObject data = new JSONObject();
        data.put("processes", processes);
        return data;
    }
}
