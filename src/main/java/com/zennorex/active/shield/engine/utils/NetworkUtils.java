package com.zennorex.active.shield.engine.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Answers connectivity questions using the system connectivity and Wi-Fi services.
 * GetWiFiNetworkPairInfo ties the pieces together. It checks for a Wi-Fi network with
 * isDeviceConnectedToWiFi, reads the current connection, strips quotes from the SSID with GetSSID,
 * then judges openness in isNetworkOpen by finding the BSSID among scan results and passing that
 * result's capabilities to isWiFiOpen. Each call reads system state afresh; nothing is cached.
 */
public class NetworkUtils {

    /**
     * Result holder for GetWiFiNetworkPairInfo; empty strings and false mean no Wi-Fi network was
     * found.
     */
    public static class WiFi {
        public String ssid;
        public String bssid;
        public boolean openNetwork = false;
    }

    /**
     * Is network available
     *
     * @param context
     * @return  true if network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Only the default active network is checked, and it must report connected, not merely
            // connecting.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                return true;
        }

        return false;
    }

    /**
     * Is network connected to Wi-Fi
     *
     * @param context
     * @return true if network is connected to WiFi
     */
    public static boolean isDeviceConnectedToWiFi(Context context) {

        ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 21 every known network is examined, and the first one of Wi-Fi type returns
        // true; the decision rests on type alone. Older releases ask for the Wi-Fi network info
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                if (networkInfo!=null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        else {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return false;
    }

    /**
     * Without fine or coarse location permission, or when no scan result has this BSSID, the
     * network counts as not open. Otherwise the first matching result decides.
     */
    public static boolean isNetworkOpen(Context context, String BSSID) {
        WifiManager wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        // Ensure that we have the permisions we need
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            List<ScanResult> results = wifiManager.getScanResults();
            for (int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);
                if (result.BSSID.equals(BSSID)) {
                    // isWiFiOpen counts a network as open only when its capabilities text contains
                    // none of WEP, PSK, SAE or EAP. For example, "[WPA2-PSK-CCMP][ESS]" is not
                    // open, while "[ESS]" is.
                    return isWiFiOpen(result.capabilities);
                }
            }
        }

        return false;
    }

    /**
     * Obtain SSID without quotation marks
     * @param ssid
     * @return SSID
     */
    public static String GetSSID(String ssid){
        // WifiInfo reports SSIDs wrapped in double quotes when they decode as UTF-8. Every quote
        // is removed, so "\"HomeNet\"" becomes HomeNet, and null becomes an empty string.
        return  (ssid != null) ? ssid.replace("\"", "") : "";
    }

    /**
     * Is WiFi network Open.
     *
     * @param capabilities
     * @return true if WiFi network is open
     */
    public static boolean isWiFiOpen(String capabilities) {
        // check capabilities tag patterns
        return (!capabilities.contains("WEP") && !capabilities.contains("PSK") && !capabilities.contains("SAE") && !capabilities.contains("EAP"));
    }


    /**
     * Get info of current connected WiFi network.
     *
     * @param context
     * @return WiFiInfo
     */
    public static WifiInfo GetConnectedWiFiInfo(Context context) {
        // Returns null when the Wi-Fi service is missing or the connection info has no SSID.
        WifiManager wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSSID() != null)
                return wifiInfo;
        }
        return null;
    }

    /**
     * Get SSID and BSSID parts, and if network is open from current connected WiFi network.
     *
     * @param context
     * @return WiFi
     */
    public static WiFi GetWiFiNetworkPairInfo(Context context){

        WifiManager wifiMgr = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        String ssid = "";
        String bssid = "";
        // These defaults are returned unchanged when no Wi-Fi network is found.
        boolean openNetwork = false;

        if(isDeviceConnectedToWiFi(context))
        {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            ssid = NetworkUtils.GetSSID(wifiInfo.getSSID());
            // A missing BSSID becomes an empty string before the scan lookup in isNetworkOpen.
            bssid = (wifiInfo.getBSSID() != null) ? wifiInfo.getBSSID() : "";
            openNetwork = NetworkUtils.isNetworkOpen(context, bssid);
        }

        WiFi wifi = new WiFi();
        wifi.ssid = ssid;
        wifi.bssid = bssid;
        wifi.openNetwork = openNetwork;
        return wifi;

    }
}
