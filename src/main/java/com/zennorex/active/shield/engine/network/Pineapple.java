/*
 * Flags the current Wi-Fi network as a portable router, first from fixed BSSID prefixes and
 * optionally by asking the DHCP gateway over HTTP. check() drives the flow and needs the BSSID
 * given at construction. It tries the cheap prefix test first and only then, if asked, runs the
 * gateway probe, which chains intToIp, connect and a text search of the response. The probe blocks
 * on network I/O with 8-second connect and read timeouts, so it belongs off the main thread.
 */
package com.zennorex.active.shield.engine.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class that refers to check if device is already connected to portable router based on some identifiers (e.g. bssid, gateway, etc).
 */
public class Pineapple {

    private static final String PINE_APPLE_BSSID_START_PREFIX = "001337";
    private static final String PINE_APPLE_BSSID_START_PREFIX_1 = "011337";
    private static final String PINE_APPLE_BSSID_START_PREFIX_2 = "021337";
    private static final String PINE_APPLE_BSSID_START_PREFIX_3 = "00c0ca8f787c";


    private Context mContext;
    private String wifiBSSID;

    public Pineapple(Context context, String bssid) {
        wifiBSSID = bssid;
        mContext = context;
    }

    /**
     * Check of address and gateway data.
     *
     * @param checkGateway - whether the gateway should be queried too.
     * @return - true/false.
     */
    public boolean check(boolean checkGateway) {
        // A null BSSID gives false at once, so the gateway probe is skipped as well.
        if (wifiBSSID != null) {
            if (checkAddressImpl()) {
                return true;
            }

            // The gateway probe runs only when the prefix test failed and the caller asked for it.
            if (checkGateway) {
                return checkGatewayImpl();
            }
        }
        return false;
    }

    private boolean checkAddressImpl() {
        // Colons are removed but case is kept: "00:13:37:AA:BB:CC" becomes "001337AABBCC" and
        // matches the first prefix, while the fourth, lower-case prefix matches only a lower-case
        // BSSID.
        String val = wifiBSSID.replace(":", "");
        return val.startsWith(PINE_APPLE_BSSID_START_PREFIX) ||
                val.startsWith(PINE_APPLE_BSSID_START_PREFIX_1) ||
                val.startsWith(PINE_APPLE_BSSID_START_PREFIX_2) ||
                val.startsWith(PINE_APPLE_BSSID_START_PREFIX_3);
    }

    /**
     * Check for data based on gateway.
     *
     * @return - true if the gateway answers as a pineapple device.
     */
    private boolean checkGatewayImpl() {
        boolean result = false;
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                // DhcpInfo holds the gateway as an int; intToIp turns it into dotted form, and the
                // probe targets port 1471 of that address.
                String gatewayAddress = intToIp(dhcpInfo.gateway);
                String url = String.format("http://%s:1471", gatewayAddress);
                String pineappleResponse = connect(url);
                // Only the exact spellings "pineapple" and "Pineapple" count; a null response from
                // a failed request gives false.
                result = pineappleResponse != null && (pineappleResponse.contains("pineapple") || pineappleResponse.contains("Pineapple"));
            }
        }
        return result;
    }

    /**
     * Connect to specified url.
     *
     * @param urlStr - url to request.
     * @return - response of connection.
     */
    private String connect(String urlStr) {
        HttpURLConnection connection = null;
        BufferedReader br = null;
        try {
            URL url = new URL(urlStr);
            // instrument() from Firebase Performance Monitoring wraps the connection before it is
            // cast back to HttpURLConnection.
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection = (HttpURLConnection) urlConnection;

            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setDoOutput(false);
            connection.setConnectTimeout(8 * 1000);
            connection.setReadTimeout(8 * 1000);
            connection.connect();
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            br = new BufferedReader(isr);
            StringBuilder responseBuilder = new StringBuilder();
            String line;
            // readLine drops line breaks, so the response lines are joined with no separator.
            while ((line = br.readLine()) != null) {
                responseBuilder.append(line);
            }
            br.close();
            isr.close();
            connection.disconnect();
            return responseBuilder.toString();
        } catch (IOException e) {
            KLog.e(e);
        } finally {
            // Closes the reader and disconnects again on every path, including after the success
            // return; on IOException the method falls through to return null.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    KLog.e(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Parse integer value to ip string.
     *
     * @param ip - integer ip value.
     * @return - ip string.
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                ((ip >>> 8) & 0xFF);
    }
}
