/*
 * Getter and setter for each persisted access-point property, bssid and ssid.
 */
package io.realm;

public interface com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxyInterface {
    String realmGet$bssid();

    String realmGet$ssid();

    void realmSet$bssid(String bssid);

    void realmSet$ssid(String ssid);
}
