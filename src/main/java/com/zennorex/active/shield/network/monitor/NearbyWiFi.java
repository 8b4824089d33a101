/*
 * Classifies Wi-Fi scan results as open or secured and stores each one in the default Realm as a
 * BetterWiFi record. The record whose BSSID matches the connected network is marked as connected.
 */
package com.zennorex.active.shield.network.monitor;

import android.net.wifi.ScanResult;

import com.zennorex.active.shield.database.BetterWiFi;

import io.realm.Realm;

import java.util.List;

public class NearbyWiFi {
    /**
     * A capabilities string mentioning WEP, PSK, SAE or EAP counts as secured. Anything else, including
     * an empty string, counts as open. Null capabilities throw.
     */
    public static boolean isWiFiOpen(String capabilities) {
        if (capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("SAE") || capabilities.contains("EAP")) {
            // secured network
            return false;
        }
        else {
            return true;
        }
    }
    public static void SaveWiFiInformation(String connectedWiFiBSSID, List<ScanResult> scanResults) {
        // A null or empty list writes nothing.
        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                BetterWiFi betterWiFi = new BetterWiFi(scanResults.get(i).SSID, scanResults.get(i).BSSID);
                betterWiFi.setOpen(NearbyWiFi.isWiFiOpen(scanResults.get(i).capabilities));
                betterWiFi.setLastModifiedTime(System.currentTimeMillis());
                // Only the matching BSSID is flagged as connected and all others keep the default.
                // A null connected BSSID marks none.
                if (connectedWiFiBSSID != null && connectedWiFiBSSID.equals(scanResults.get(i).BSSID)) {
                    betterWiFi.setConnected(true);
                }

                // Each result gets its own Realm instance and transaction, so a failure partway
                // through leaves the earlier results committed.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.copyToRealm(betterWiFi);
                realm.commitTransaction();
                realm.close();
            }
        }
    }
}
