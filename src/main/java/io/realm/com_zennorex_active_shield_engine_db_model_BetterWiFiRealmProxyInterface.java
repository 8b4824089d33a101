/*
 * Declares the same five BetterWiFi accessors as the database package interface, here for the
 * model in the engine package: two strings, two booleans and a long.
 */
package io.realm;

public interface com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxyInterface {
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
