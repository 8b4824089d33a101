/*
 * Turns Wi-Fi on or off to match the requested state, calling setWifiEnabled only when the current
 * state differs and doing nothing if the Wi-Fi service is unavailable.
 */
package com.zennorex.active.shield.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WiFiUtils {

    public static void SwitchWiFi(Context context, boolean shouldOn){
        WifiManager wifi = (WifiManager)context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if(wifi != null){
            if(!shouldOn){
                if(wifi.isWifiEnabled()){
                    wifi.setWifiEnabled(false);
                }

            }else {
                if(!wifi.isWifiEnabled()){
                    wifi.setWifiEnabled(true);
                }
            }
        }
    }

}
