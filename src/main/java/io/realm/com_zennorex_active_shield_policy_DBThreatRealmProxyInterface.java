/*
 * Accessor pairs for the stored fields of DBThreat, the type behind each DBThreat link in the
 * DBPolicy interface. They cover string text fields, one RealmList of DBWiFiAccessPoint, and
 * primitive int, boolean and float values.
 */
package io.realm;

import com.zennorex.active.shield.policy.DBWiFiAccessPoint;

@SuppressWarnings("all")
public interface com_zennorex_active_shield_policy_DBThreatRealmProxyInterface {
    public String realmGet$type();

    public void realmSet$type(String value);

    public boolean realmGet$enabled();

    public void realmSet$enabled(boolean value);

    public String realmGet$severity();

    public void realmSet$severity(String value);

    public String realmGet$title();

    public void realmSet$title(String value);

    public String realmGet$message();

    public void realmSet$message(String value);

    public String realmGet$detailMessage();

    public void realmSet$detailMessage(String value);

    /**
     * wifiList is the only collection here; its setter takes the whole list in one call.
     */
    public RealmList<DBWiFiAccessPoint> realmGet$wifiList();

    public void realmSet$wifiList(RealmList<DBWiFiAccessPoint> value);

    public String realmGet$whitelistedDeviceAdministrators();

    public void realmSet$whitelistedDeviceAdministrators(String value);

    public String realmGet$blacklistedPackages();

    public void realmSet$blacklistedPackages(String value);

    public String realmGet$blacklistedPublishers();

    public void realmSet$blacklistedPublishers(String value);

    /**
     * minOSVersion, sim, enforcementInterval and overrideInterval are int, avprecentagedetection
     * is float, and enabled, vpn, override and showNotification are boolean. Being primitive, none
     * of them can be null, unlike the String fields.
     */
    public int realmGet$minOSVersion();

    public void realmSet$minOSVersion(int value);

    public boolean realmGet$vpn();

    public void realmSet$vpn(boolean value);

    public int realmGet$sim();

    public void realmSet$sim(int value);

    public boolean realmGet$override();

    public void realmSet$override(boolean value);

    public boolean realmGet$showNotification();

    public void realmSet$showNotification(boolean value);

    public String realmGet$action();

    public void realmSet$action(String value);

    public String realmGet$popup();

    public void realmSet$popup(String value);

    public String realmGet$extraaction();

    public void realmSet$extraaction(String value);

    public float realmGet$avprecentagedetection();

    public void realmSet$avprecentagedetection(float value);

    public int realmGet$enforcementInterval();

    public void realmSet$enforcementInterval(int value);

    public int realmGet$overrideInterval();

    public void realmSet$overrideInterval(int value);
}
