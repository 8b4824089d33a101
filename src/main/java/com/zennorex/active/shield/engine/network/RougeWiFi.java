package com.zennorex.active.shield.engine.network;

import com.zennorex.active.shield.engine.EngineModule;
import com.zennorex.active.shield.engine.db.model.BetterWiFi;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Detects a rogue access point over the Wi-Fi networks seen before (the BetterWiFi rows in the
 * engine's realm).
 */
public class RougeWiFi {

    public RougeWiFi() {
    }

    /**
     * True when the network's SSID has been seen with the other security setting, an open network
     * where a secured one of the same name was seen or the other way round: an evil twin.
     */
    public boolean check1(BetterWiFi betterWiFi) {
        if (betterWiFi.getSsid() == null) {
            return false;
        }
        Realm realm = Realm.getInstance(EngineModule.GetConfiguration());
        try {
            RealmResults<BetterWiFi> twins = realm.where(BetterWiFi.class)
                    .equalTo("ssid", betterWiFi.getSsid())
                    .equalTo("open", !betterWiFi.isOpen())
                    .findAll();
            if (!twins.isEmpty()) {
                KLog.d(String.format("rogue wifi: %s (%s, open=%s) was also seen with open=%s at %s",
                        betterWiFi.getSsid(), betterWiFi.getMacAddress(), String.valueOf(betterWiFi.isOpen()),
                        String.valueOf(twins.get(0).isOpen()), twins.get(0).getMacAddress()));
                return true;
            }
            return false;
        } finally {
            realm.close();
        }
    }
}
