package com.zennorex.active.shield.engine.utils;

import android.net.wifi.ScanResult;

import com.zennorex.active.shield.engine.EngineModule;
import com.zennorex.active.shield.engine.db.model.BetterWiFi;

import io.realm.Realm;

import java.util.List;

/**
 * The engine's side of network.monitor.NearbyWiFi: the same record of the networks seen, kept in
 * the engine realm (scan-engine.realm) instead of the app's default realm.
 */
public class NearbyWiFi {
    /**
     * Every scan result is stored with the current time, open as network.monitor.NearbyWiFi judges
     * it from the capabilities. Only the one whose BSSID equals connectedWiFiBSSID is marked
     * connected.
     */
    public static void SaveWiFiInformation(String connectedWiFiBSSID, List<ScanResult> scanResults) {
        if (scanResults != null && scanResults.size() > 0) {
            Realm realm = Realm.getInstance(EngineModule.GetConfiguration());
            realm.beginTransaction();
            for (int i = 0; i < scanResults.size(); i++) {
                BetterWiFi betterWiFi = new BetterWiFi(scanResults.get(i).SSID, scanResults.get(i).BSSID);
                betterWiFi.setOpen(com.zennorex.active.shield.network.monitor.NearbyWiFi.isWiFiOpen(scanResults.get(i).capabilities));
                betterWiFi.setLastModifiedTime(System.currentTimeMillis());
                if (connectedWiFiBSSID != null && connectedWiFiBSSID.equals(scanResults.get(i).BSSID)) {
                    betterWiFi.setConnected(true);
                }
                realm.copyToRealm(betterWiFi);
            }
            realm.commitTransaction();
            realm.close();
        }
    }
}
