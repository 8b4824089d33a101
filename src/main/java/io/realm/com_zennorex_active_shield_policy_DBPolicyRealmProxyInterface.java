/*
 * Declares the realmGet$/realmSet$ accessor pairs for the stored fields of DBPolicy, one pair per
 * field, in the same form as the DBIP interface whose proxy routes each call to a table row. By
 * type the fields fall into four kinds: nullable strings, primitive long and boolean values,
 * RealmList collections of linked objects, and single links to DBThreat. Any class implementing
 * this interface must provide every pair.
 */
package io.realm;

import com.zennorex.active.shield.policy.DBApp;
import com.zennorex.active.shield.policy.DBCertificate;
import com.zennorex.active.shield.policy.DBThreat;
import com.zennorex.active.shield.policy.DBWiFiAccessPoint;

@SuppressWarnings("all")
public interface com_zennorex_active_shield_policy_DBPolicyRealmProxyInterface {
    /**
     * These signatures let String fields carry null; whether the stored column accepts it is set
     * by the schema, which this interface does not declare.
     */
    public String realmGet$id();

    public void realmSet$id(String value);

    public String realmGet$name();

    public void realmSet$name(String value);

    public String realmGet$secureDNSServerURL();

    public void realmSet$secureDNSServerURL(String value);

    public String realmGet$threatServerConvictionUrl();

    public void realmSet$threatServerConvictionUrl(String value);

    /**
     * heartBeatInterval and lastUpdatedTime are primitive long, so the getter always yields a
     * number and no null can be passed to the setter.
     */
    public long realmGet$heartBeatInterval();

    public void realmSet$heartBeatInterval(long value);

    /**
     * RealmList accessors carry to-many links. blackListedBSSID, blackListedSSID, whileListedSSID
     * and whileListedBSSID hold DBWiFiAccessPoint entries, while whileListedApps and
     * whileListedCertificates hold DBApp and DBCertificate entries. Each setter takes a whole list
     * in one call.
     */
    public RealmList<DBWiFiAccessPoint> realmGet$blackListedBSSID();

    public void realmSet$blackListedBSSID(RealmList<DBWiFiAccessPoint> value);

    public RealmList<DBWiFiAccessPoint> realmGet$blackListedSSID();

    public void realmSet$blackListedSSID(RealmList<DBWiFiAccessPoint> value);

    public RealmList<DBApp> realmGet$whileListedApps();

    public void realmSet$whileListedApps(RealmList<DBApp> value);

    public RealmList<DBCertificate> realmGet$whileListedCertificates();

    public void realmSet$whileListedCertificates(RealmList<DBCertificate> value);

    public RealmList<DBWiFiAccessPoint> realmGet$whileListedSSID();

    public void realmSet$whileListedSSID(RealmList<DBWiFiAccessPoint> value);

    public RealmList<DBWiFiAccessPoint> realmGet$whileListedBSSID();

    public void realmSet$whileListedBSSID(RealmList<DBWiFiAccessPoint> value);

    public String realmGet$blackListRule();

    public void realmSet$blackListRule(String value);

    /**
     * The flags from dlp to dnsPhishingProtection are primitive booleans, with lastUpdatedTime the
     * one long among them. None of them can be null, so a caller cannot tell an unset flag from
     * false through these methods.
     */
    public boolean realmGet$dlp();

    public void realmSet$dlp(boolean value);

    public long realmGet$lastUpdatedTime();

    public void realmSet$lastUpdatedTime(long value);

    public boolean realmGet$knoxEnabled();

    public void realmSet$knoxEnabled(boolean value);

    public boolean realmGet$ntkRobust();

    public void realmSet$ntkRobust(boolean value);

    public boolean realmGet$poc();

    public void realmSet$poc(boolean value);

    public boolean realmGet$deviceAdmin();

    public void realmSet$deviceAdmin(boolean value);

    public boolean realmGet$accessibilityPhishingProtection();

    public void realmSet$accessibilityPhishingProtection(boolean value);

    public boolean realmGet$uploadAppForAnalysis();

    public void realmSet$uploadAppForAnalysis(boolean value);

    public boolean realmGet$allowFeedBack();

    public void realmSet$allowFeedBack(boolean value);

    public boolean realmGet$allowLocationReporting();

    public void realmSet$allowLocationReporting(boolean value);

    public boolean realmGet$sendTraffic();

    public void realmSet$sendTraffic(boolean value);

    public boolean realmGet$dnsPhishingProtection();

    public void realmSet$dnsPhishingProtection(boolean value);

    /**
     * Each accessor from appBlacklist to wifiConnections is a single link to its own DBThreat
     * object, all of the same type. Unlike the primitive fields, the setter takes a reference that
     * Java allows to be null.
     */
    public DBThreat realmGet$appBlacklist();

    public void realmSet$appBlacklist(DBThreat value);

    public DBThreat realmGet$seLinuxSecurity();

    public void realmSet$seLinuxSecurity(DBThreat value);

    public DBThreat realmGet$deviceAdmins();

    public void realmSet$deviceAdmins(DBThreat value);

    public DBThreat realmGet$root();

    public void realmSet$root(DBThreat value);

    public DBThreat realmGet$thirdPartyStores();

    public void realmSet$thirdPartyStores(DBThreat value);

    public DBThreat realmGet$rougeWiFi();

    public void realmSet$rougeWiFi(DBThreat value);

    public DBThreat realmGet$fakeCorporateWiFi();

    public void realmSet$fakeCorporateWiFi(DBThreat value);

    public DBThreat realmGet$icmpRedirect();

    public void realmSet$icmpRedirect(DBThreat value);

    public DBThreat realmGet$fakeSSLCertificates();

    public void realmSet$fakeSSLCertificates(DBThreat value);

    public DBThreat realmGet$repackagedApp();

    public void realmSet$repackagedApp(DBThreat value);

    public DBThreat realmGet$mitm();

    public void realmSet$mitm(DBThreat value);

    public DBThreat realmGet$captivePortal();

    public void realmSet$captivePortal(DBThreat value);

    public DBThreat realmGet$agentCrashed();

    public void realmSet$agentCrashed(DBThreat value);

    public DBThreat realmGet$agentStopped();

    public void realmSet$agentStopped(DBThreat value);

    public DBThreat realmGet$unknownSource();

    public void realmSet$unknownSource(DBThreat value);

    public DBThreat realmGet$stageFright();

    public void realmSet$stageFright(DBThreat value);

    public DBThreat realmGet$appsWithAccessibilityOption();

    public void realmSet$appsWithAccessibilityOption(DBThreat value);

    public DBThreat realmGet$outdatedOS();

    public void realmSet$outdatedOS(DBThreat value);

    public DBThreat realmGet$leakyApp();

    public void realmSet$leakyApp(DBThreat value);

    public DBThreat realmGet$screenPasscode();

    public void realmSet$screenPasscode(DBThreat value);

    public DBThreat realmGet$deviceEncrypted();

    public void realmSet$deviceEncrypted(DBThreat value);

    public DBThreat realmGet$arpSpoofing();

    public void realmSet$arpSpoofing(DBThreat value);

    public DBThreat realmGet$maliciousIP();

    public void realmSet$maliciousIP(DBThreat value);

    public DBThreat realmGet$unsecureWiFi();

    public void realmSet$unsecureWiFi(DBThreat value);

    public DBThreat realmGet$usbDebuggable();

    public void realmSet$usbDebuggable(DBThreat value);

    public DBThreat realmGet$maliciousApp();

    public void realmSet$maliciousApp(DBThreat value);

    public DBThreat realmGet$devModeEnabled();

    public void realmSet$devModeEnabled(DBThreat value);

    public DBThreat realmGet$pineapple();

    public void realmSet$pineapple(DBThreat value);

    public DBThreat realmGet$contentManipulation();

    public void realmSet$contentManipulation(DBThreat value);

    public DBThreat realmGet$portScanning();

    public void realmSet$portScanning(DBThreat value);

    public DBThreat realmGet$sslStip();

    public void realmSet$sslStip(DBThreat value);

    public DBThreat realmGet$excessivePermission();

    public void realmSet$excessivePermission(DBThreat value);

    /**
     * Adding a field here means adding both its getter and setter, and every implementing class
     * then has to implement them too or it will not compile.
     */
    public DBThreat realmGet$wifiConnections();

    public void realmSet$wifiConnections(DBThreat value);
}
