package com.zennorex.active.shield;

import android.text.TextUtils;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.utils.DeviceInfo;
import com.calveria.log.KLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device with the company server: posts the device's details to "device/register",
 * appended directly to the server address (the tenant address ending in "/api/v2/"). The server
 * answers with the cid it assigned to the device.
 */
public class RegisterUnmanaged {
    private static final String TAG = RegisterUnmanaged.class.getSimpleName();
    private String mServerAddress;
    private String mCid = null;

    public RegisterUnmanaged(String serverAddress) {
        mServerAddress = serverAddress;
    }

    /**
     * Returns true only for HTTP 200 with a body whose "status" is "registered"; the cid of that
     * reply is then kept for getCid. Network and JSON errors are logged and give false.
     */
    public boolean register(String udid, String user, String gcmId, String version, String securityPatch, String csr,
                            String packageName, String carrier, String knoxVersion, String androidSerial,
                            boolean isWorkProfile, boolean isEmtContainer) {
        String url = mServerAddress + "device/register";
        try {
            JSONObject json = new JSONObject();
            json.put("udid", udid);
            json.put("user", user);
            json.put("gcm_id", gcmId);
            json.put("app_version", version);
            json.put("security_patch", securityPatch);
            json.put("csr", csr);
            json.put("os_version", DeviceInfo.os_version);
            json.put("device_name", DeviceInfo.device_name);
            json.put("model", DeviceInfo.model);
            json.put("manufacturer", DeviceInfo.manufacturer);
            json.put("device_type", "android");
            json.put("package_name", packageName);
            json.put("carrier", carrier);
            json.put("knox_version", knoxVersion);
            json.put("android_serial", androidSerial);
            json.put("is_workprofile", isWorkProfile);
            json.put("is_emtcontainer", isEmtContainer);

            BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(url, json.toString(), BetterURLLoader.JSON, null);
            KLog.d(TAG, response.responseCode + " " + response.response);
            if (response.responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(response.response)) {
                JSONObject reply = new JSONObject(response.response);
                if ("registered".equalsIgnoreCase(reply.optString("status"))) {
                    mCid = reply.optString("cid", null);
                    return true;
                }
            }
        } catch (IOException | JSONException e) {
            KLog.e(TAG, "", e);
        }
        return false;
    }

    /**
     * The cid from the last successful register call, or null.
     */
    public String getCid() {
        return mCid;
    }
}
