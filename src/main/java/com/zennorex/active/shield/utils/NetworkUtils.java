/*
 * Reads connectivity and Wi-Fi state from Android system services. It reports whether a network is
 * up, whether Wi-Fi is present, the current SSID, the DHCP gateway and netmask, the device IPv4
 * address and whether a scanned access point is open. It also holds fixed host, URL and hash-pin
 * constants for one remote service. Every method fetches its service fresh from the given Context,
 * so no state is kept between calls.
 */
package com.zennorex.active.shield.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.zennorex.active.shield.network.monitor.NearbyWiFi;

import java.util.List;

public class NetworkUtils
{
    public static final String BETTER_MOBI_HOST_NAME = "vendor.example";
    public static final String BETTER_MOBI_URL = "https://benchmark2.vendor.example";
    public static final String BETTER_MOBI_EXPIRATION_DATE = "October 5, 2018";
    /**
     * Four pin entries, each a sha256/ prefix followed by a Base64 string.
     */
    public static final String[] BETTER_MOBI_SHA_VALUES = new String[]{
            "sha256/mHnLVx+hYSNkZGRu5lNb52boGdHArJZMvk/tkB0dM+w=",
            "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
            "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
            "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="
    };

    public static boolean isNetworkAvailable(Context context)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true for any Wi-Fi network the manager knows of. On Lollipop and later only the type
     * is checked, not whether it is connected.
     */
    public static boolean isDeviceConnectedToWiFi(Context context)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final Network[] networks = connectivityManager.getAllNetworks();

            // The first Wi-Fi-typed network ends the loop; with none, control falls through to
            // false.
            for (final Network network : networks)
            {
                final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    return true;
                }
            }
        }
        else
        {
            // Before Lollipop the type-specific lookup is used, and the network must also be
            // connected.
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())
            {
                return true;
            }
        }

        return false;
    }

    public static String GetConnectedWiFiName(Context context)
    {
        // NOTE: Make sure the android.permission.ACCESS_COARSE_LOCATION and android.permission.ACCESS_FINE_LOCATION are checked from your activity
        String ssid = "";

        final WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wm != null)
        {
            final WifiInfo wifiManager = wm.getConnectionInfo();

            if (wifiManager != null && wifiManager.getSSID() != null)
            {
                // The framework reports SSIDs wrapped in double quotes, and stripping every quote
                // turns "\"Home\"" into "Home". The result stays empty when no Wi-Fi manager or
                // connection info is available.
                ssid = wifiManager.getSSID().replace("\"", "");
            }
        }

        return ssid;
    }


    public static String GetGatewayIpAddress(final Context context)
    {
        final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final DhcpInfo d = wifiManager.getDhcpInfo();
        // DhcpInfo holds the address as an int with the first octet in the low byte, which
        // formatIpAddress renders as dotted IPv4.
        return Formatter.formatIpAddress(d.gateway);
    }

    public static String GetNetmaskIP(final Context context)
    {
        final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final DhcpInfo d = wifiManager.getDhcpInfo();
        return Formatter.formatIpAddress(d.netmask);
    }

    public static String GetDeviceIpAddress(final Context context)
    {
        final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        final int ip = wifiInfo.getIpAddress();
        // The address uses the same low-byte-first order, and an int of 0 formats as 0.0.0.0.
        return Formatter.formatIpAddress(ip);
    }


    public static boolean isNetworkOpen(final Context context, final String bssid)
    {
        final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Scan results are read only when fine or coarse location is granted; without either, the
        // method returns false.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Uses the last cached scan results and starts no new scan, so an access point missing
            // from them yields false.
            final List<ScanResult> scanResults = wifiManager.getScanResults();

            for (int i = 0; i < scanResults.size(); i++)
            {
                final ScanResult scanResult = scanResults.get(i);

                // The BSSID match is exact and case-sensitive, and the first match decides the
                // answer through NearbyWiFi.isWiFiOpen on its capabilities string.
                if (scanResult.BSSID.equals(bssid))
                {
                    return NearbyWiFi.isWiFiOpen(scanResult.capabilities);
                }
            }
        }

        return false;
    }

    public static String intToIp(int i)
    {
        // Uses the same low-byte-first order as formatIpAddress, so 0x0101A8C0 gives 192.168.1.1.
        // In the last term the shift binds before the mask, and the mask drops sign-extension
        // bits, so a top octet of 200 still prints as 200.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
}
