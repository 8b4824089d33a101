/*
 * Persists one threat policy entry as a Realm object and converts it into the plain Threat model.
 * GetModelThreat copies each of the twenty scalar fields through the realmGet$ accessors and then
 * copies the stored Wi-Fi access points as ssid/bssid pairs. DefaultThreatInfo builds a Threat for
 * a given type without touching the database. Wi-Fi entries are added one at a time through
 * addWiFiData, which appends to the list the constructor creates.
 */
package com.zennorex.active.shield.policy;

import android.util.Pair;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zennorex_active_shield_policy_DBThreatRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DBThreat extends RealmObject implements com_zennorex_active_shield_policy_DBThreatRealmProxyInterface {
    public String type;
    public String popup;
    protected String title;
    protected boolean enabled;
    protected String whitelistedDeviceAdministrators;
    protected String detailMessage;
    protected String message;
    protected String action;
    protected boolean showNotification;
    protected String severity;
    protected int enforcementInterval;
    protected int overrideInterval;
    protected boolean override;
    protected float avprecentagedetection;
    protected int sim;
    protected String extraaction;
    protected boolean vpn;
    protected int minOSVersion;
    protected String blacklistedPackages;
    protected String blacklistedPublishers;
    /**
     * Holds the access points that GetModelThreat copies into the Threat; the constructor sets it
     * to an empty list so it starts non-null.
     */
    private RealmList<DBWiFiAccessPoint> wifiList;

    public DBThreat() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Context injection runs first so that on a proxy this setter works on an initialised
        // object; an unmanaged instance gets an empty list here, which lets addWiFiData append
        // without a null check.
        realmSet$wifiList(new RealmList<>());
    }

    public RealmList<DBWiFiAccessPoint> getWifiList() {
        return realmGet$wifiList();
    }

    /**
     * Builds a new unmanaged DBWiFiAccessPoint with wifi.first as ssid and wifi.second as bssid
     * and appends it. A null pair throws NullPointerException, and duplicates are not filtered, so
     * adding the same pair twice stores two entries.
     */
    public void addWiFiData(Pair<String, String> wifi) {
        DBWiFiAccessPoint tmpWiFi = new DBWiFiAccessPoint(wifi.first, wifi.second);
        realmGet$wifiList().add(tmpWiFi);
    }


    /**
     * Returns null for a null input. Otherwise it returns a new Threat with values read through
     * the realmGet$ accessors, so for a managed instance they come from the database at call time.
     */
    public static Threat GetModelThreat(DBThreat threat) {
        Threat retVal = null;
        if (threat != null) {
            retVal = new Threat();
            retVal.type = threat.realmGet$type();
            retVal.title = threat.realmGet$title();
            retVal.enabled = threat.realmGet$enabled();
            retVal.showNotification = threat.realmGet$showNotification();
            retVal.action = threat.realmGet$action();
            retVal.enforcementInterval = threat.realmGet$enforcementInterval();
            retVal.severity = threat.realmGet$severity();
            retVal.override = threat.realmGet$override();
            retVal.overrideInterval = threat.realmGet$overrideInterval();
            retVal.message = threat.realmGet$message();
            retVal.detailMessage = threat.realmGet$detailMessage();
            retVal.sim = threat.realmGet$sim();
            retVal.extraaction = threat.realmGet$extraaction();
            retVal.popup = threat.realmGet$popup();
            retVal.avprecentagedetection = threat.realmGet$avprecentagedetection();
            retVal.vpn = threat.realmGet$vpn();
            retVal.minOSVersion = threat.realmGet$minOSVersion();
            // The model fields are spelled blackListedPackages and blackListedPublishers with a
            // capital L, unlike the Realm fields they come from.
            retVal.blackListedPackages = threat.realmGet$blacklistedPackages();
            retVal.blackListedPublishers = threat.realmGet$blacklistedPublishers();
            retVal.whitelistedDeviceAdministrators = threat.realmGet$whitelistedDeviceAdministrators();
            RealmList<DBWiFiAccessPoint> tmpWiFiList;
            tmpWiFiList = threat.getWifiList();
            // The Wi-Fi list is copied only when it is non-null, still valid (RealmList.isValid is
            // false once its Realm is closed or its owner deleted) and non-empty. Otherwise the
            // Threat keeps whatever Wi-Fi data its own constructor gives it.
            if ((tmpWiFiList != null) && (tmpWiFiList.isValid()) && (tmpWiFiList.size() > 0)) {
                for (int j = 0; j < tmpWiFiList.size(); j++) {
                    // Each entry becomes a Pair of ssid then bssid, the same order addWiFiData in
                    // this class reads, for example ssid "Office" and bssid "aa:bb" become
                    // Pair("Office", "aa:bb").
                    Pair<String, String> pair = new Pair<>(
                            tmpWiFiList.get(j).realmGet$ssid(), tmpWiFiList.get(j).realmGet$bssid());
                    retVal.addWiFiData(pair);
                }
            }
        }

        return retVal;
    }


    /**
     * Builds a fresh, unpersisted Threat for the given type with these defaults: disabled,
     * notification shown, SILENT action, LOW severity and override allowed. Message, title,
     * detail, extra action and popup are empty strings, and the package, publisher and
     * device-administrator values are null; type is stored as given, null included.
     */
    public static Threat DefaultThreatInfo(String type) {
        Threat retVal = new Threat();
        retVal.message = "";
        retVal.title = "";
        retVal.detailMessage = "";
        retVal.type = type;
        retVal.enabled = false;
        retVal.showNotification = true;
        retVal.action = Threat.Action.SILENT.toString();
        retVal.severity = Threat.Severity.LOW.toString();
        // Intervals are stored as raw numbers; enforcementInterval is 120, and overrideInterval
        // two lines down is 60 * 60, which evaluates to 3600.
        retVal.enforcementInterval = 120;
        retVal.override = true;
        retVal.overrideInterval = 60 * 60;
        retVal.sim = 0;
        retVal.extraaction = "";
        retVal.popup = "";
        retVal.avprecentagedetection = 0;
        retVal.vpn = false;
        retVal.blackListedPackages = null;
        retVal.blackListedPublishers = null;
        retVal.minOSVersion = -1;
        retVal.whitelistedDeviceAdministrators = null;

        return retVal;
    }

    /**
     * These realmGet$ and realmSet$ methods read and write the plain fields. A managed proxy
     * overrides them so values come from and go to the database, which is why the rest of the
     * class calls them instead of using the fields.
     */
    @Override
    public String realmGet$action() {
        return action;
    }

    @Override
    public float realmGet$avprecentagedetection() {
        return avprecentagedetection;
    }

    @Override
    public String realmGet$blacklistedPackages() {
        return blacklistedPackages;
    }

    @Override
    public String realmGet$blacklistedPublishers() {
        return blacklistedPublishers;
    }

    @Override
    public String realmGet$detailMessage() {
        return detailMessage;
    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public int realmGet$enforcementInterval() {
        return enforcementInterval;
    }

    @Override
    public String realmGet$extraaction() {
        return extraaction;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public int realmGet$minOSVersion() {
        return minOSVersion;
    }

    @Override
    public boolean realmGet$override() {
        return override;
    }

    @Override
    public int realmGet$overrideInterval() {
        return overrideInterval;
    }

    @Override
    public String realmGet$popup() {
        return popup;
    }

    @Override
    public String realmGet$severity() {
        return severity;
    }

    @Override
    public boolean realmGet$showNotification() {
        return showNotification;
    }

    @Override
    public int realmGet$sim() {
        return sim;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public boolean realmGet$vpn() {
        return vpn;
    }

    @Override
    public String realmGet$whitelistedDeviceAdministrators() {
        return whitelistedDeviceAdministrators;
    }

    @Override
    public RealmList realmGet$wifiList() {
        return wifiList;
    }

    @Override
    public void realmSet$action(String action) {
        this.action = action;
    }

    @Override
    public void realmSet$avprecentagedetection(float avprecentagedetection) {
        this.avprecentagedetection = avprecentagedetection;
    }

    @Override
    public void realmSet$blacklistedPackages(String blacklistedPackages) {
        this.blacklistedPackages = blacklistedPackages;
    }

    @Override
    public void realmSet$blacklistedPublishers(String blacklistedPublishers) {
        this.blacklistedPublishers = blacklistedPublishers;
    }

    @Override
    public void realmSet$detailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void realmSet$enforcementInterval(int enforcementInterval) {
        this.enforcementInterval = enforcementInterval;
    }

    @Override
    public void realmSet$extraaction(String extraaction) {
        this.extraaction = extraaction;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$minOSVersion(int minOSVersion) {
        this.minOSVersion = minOSVersion;
    }

    @Override
    public void realmSet$override(boolean override) {
        this.override = override;
    }

    @Override
    public void realmSet$overrideInterval(int overrideInterval) {
        this.overrideInterval = overrideInterval;
    }

    @Override
    public void realmSet$popup(String popup) {
        this.popup = popup;
    }

    @Override
    public void realmSet$severity(String severity) {
        this.severity = severity;
    }

    @Override
    public void realmSet$showNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    @Override
    public void realmSet$sim(int sim) {
        this.sim = sim;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$vpn(boolean vpn) {
        this.vpn = vpn;
    }

    @Override
    public void realmSet$whitelistedDeviceAdministrators(String whitelistedDeviceAdministrators) {
        this.whitelistedDeviceAdministrators = whitelistedDeviceAdministrators;
    }

    /**
     * Replaces the whole list reference rather than copying elements; the constructor uses it to
     * install the initial empty list.
     */
    @Override
    public void realmSet$wifiList(RealmList wifiList) {
        this.wifiList = wifiList;
    }
}
