package com.zennorex.active.shield.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.zennorex.active.shield.engine.utils.DeviceInfo;
import com.zennorex.active.shield.setup.CompanyInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's identity: the engine's device values, and the UUID the app reports itself under.
 * That is the udid the device was registered under when its activation named one (an MDM's);
 * otherwise it is made once, from ANDROID_ID when the device has one, and kept in the private
 * "better_device" preferences file.
 */
public class BetterDevice {
    private static final String DEVICE_PREF = "better_device";
    private static final String DEVICE_UUID = "device_uuid";

    public static void initDevice(Context context) {
        DeviceInfo.reloadValues(context);
        GetDeviceUUID(context);
    }

    public static synchronized String GetDeviceUUID(Context context) {
        String registered = CompanyInfo.GetCertificateUUID(context);
        if (!TextUtils.isEmpty(registered)) {
            return registered;
        }
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREF, Context.MODE_PRIVATE);
        String uuid = prefs.getString(DEVICE_UUID, null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = androidId == null ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            prefs.edit().putString(DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}
