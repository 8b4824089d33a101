package com.zennorex.active.shield.engine.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calveria.log.KLog;

import java.util.Locale;

/**
 * Keeps device details in mutable static fields shared by the whole process. Fields start from
 * Build constants or fixed initial strings. reloadValues overwrites the carrier, device name,
 * Wi-Fi MAC, ANDROID_ID and storage figures, and getUUID reads the ANDROID_ID back.
 */
public class DeviceInfo {
    public static String carrier = "";

    public static final String sender_id = "YOUR_SENDER_ID";

    public static String serial_number = Build.SERIAL;

    public static String wifi_mac_address = "50:yx:e9:77:9c";

    private static String uuid = "xdt7gki89aj57dks";

    public static String model_name = "android";

    public static String device_product_name = Build.PRODUCT;

    public static String model = Build.MODEL;

    // The manufacturer of the product/hardware.
    public static String manufacturer = Build.MANUFACTURER;

    public static String build_version = Build.VERSION.RELEASE;

    public static String bluetooh_mac = "bluetoothmacnotfound";

    public static String device_capacity_total = "1GB";

    public static String device_token = "yehkd9sdgs6fjfljdf_";

    public static String available_size = "10MB";

    public static String product_name = Build.VERSION.CODENAME;

    public static final String os_version = Build.VERSION.RELEASE;

    /**
     * Computed once at class load from manufacturer and model, upper-cased with an English locale
     * so that locale-specific case rules cannot change the result.
     */
    public static String device_name = (manufacturer + " " + model).toUpperCase(new Locale("en"));

    /**
     * Reload values
     * @param context
     */
    public static void reloadValues(Context context){
        // All steps share one try block. A failure partway, such as a missing Wi-Fi service,
        // leaves every later field at its previous value while the earlier fields are already
        // updated.
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null)
                carrier = telephonyManager.getNetworkOperatorName();

            // Format device name.
            device_name = device_name.replaceAll("\\b(\\w+)\\b\\s+\\b\\1\\b", "");// remove duplicated words
            // Collapses any run of whitespace left by the previous replacement into one space.
            device_name = device_name.replaceAll("\\s+", " ");

            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // Cleared first, so missing connection info or a missing MAC yields an empty string
            // rather than the old value.
            wifi_mac_address = "";
            if (wifiInfo != null && wifiInfo.getMacAddress()!=null)
                wifi_mac_address = wifiInfo.getMacAddress();


            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            StatFs internalStatFs = new StatFs(context.getFilesDir().getPath());

            // The cast makes the multiplication 64-bit. For example, 4096-byte blocks times
            // 1,000,000 blocks is 4,096,000,000, which is beyond the int limit of 2,147,483,647.
            // Both results are byte counts stored as decimal strings.
            Long internalTotal = (long) internalStatFs.getBlockSize() * internalStatFs.getBlockCount();
            Long internalAvailable = (long) internalStatFs.getAvailableBlocks() * internalStatFs.getBlockSize();

            device_capacity_total = internalTotal.toString();
            available_size        = internalAvailable.toString();
        }
        catch (Exception ex){
            KLog.e(ex);
        }
    }

    /**
     * Return ANDROID_ID.
     *
     * @return ANDROID_ID
     */
    public static String getUUID() {
        // Returns the initial string until a reloadValues call gets as far as the ANDROID_ID step.
        return uuid;
    }



}
