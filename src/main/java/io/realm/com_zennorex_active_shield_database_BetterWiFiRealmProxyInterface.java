/*
 * Declares the Realm accessors for a BetterWiFi model's five persisted fields: two strings, two
 * booleans and a long last-modified time, each with a getter and setter.
 */
package io.realm;

public interface com_zennorex_active_shield_database_BetterWiFiRealmProxyInterface {
    boolean realmGet$connected();

    long realmGet$lastModifiedTime();

    String realmGet$macAddress();

    boolean realmGet$open();

    String realmGet$ssid();

    void realmSet$connected(boolean connected);

    void realmSet$lastModifiedTime(long lastModifiedTime);

    void realmSet$macAddress(String macAddress);

    void realmSet$open(boolean open);

    void realmSet$ssid(String ssid);
}
