/*
 * Persists one Wi-Fi access point as an ssid/bssid string pair in Realm. DBThreat creates
 * instances with the two-argument constructor and reads them back through realmGet$ssid and
 * realmGet$bssid, since the class has no plain getters.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmObject;
import io.realm.com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DBWiFiAccessPoint extends RealmObject
        implements com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxyInterface {
    String ssid;
    String bssid;

    /**
     * Realm needs a public no-argument constructor to create instances when reading from the
     * database.
     */
    public DBWiFiAccessPoint() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public DBWiFiAccessPoint(String ssid, String bssid) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values go through the realmSet$ setters after context injection, so on a proxy they
        // reach the database.
        realmSet$ssid(ssid);
        realmSet$bssid(bssid);
    }

    @Override
    public String realmGet$bssid() {
        return bssid;
    }

    @Override
    public String realmGet$ssid() {
        return ssid;
    }

    @Override
    public void realmSet$bssid(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public void realmSet$ssid(String ssid) {
        this.ssid = ssid;
    }
}
