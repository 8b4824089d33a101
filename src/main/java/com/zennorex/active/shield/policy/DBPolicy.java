/*
 * Holds one security policy as a Realm-persisted record keyed by its id: boolean switches, a
 * heartbeat interval, several strings, one DBThreat reference per threat kind, and six RealmLists
 * of Wi-Fi access points, apps and certificates. The list-backed properties are filled through
 * setters that take a plain String array or ArrayList, wrap each string in a DBWiFiAccessPoint,
 * DBApp or DBCertificate, and append it. The matching getters copy that same field back out into a
 * fresh String array. The remaining accessors each read or write one field directly. The
 * constructors set the location and feedback flags to false and lastUpdatedTime to -1 before any
 * id is assigned.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

/**
 * Extending RealmObject lets Realm store every field, so persisted fields must be types Realm
 * supports; that is why the lists are RealmList of model objects and the setters convert plain
 * strings into those objects.
 */
public class DBPolicy extends RealmObject {

    /**
     * The id is the Realm primary key, so it must be unique among stored policies;
     * DBPolicy(String) assigns it only after the no-argument constructor has applied the defaults.
     */
    @PrimaryKey
    private String id; //policy id
    private String name; //policy name
    private boolean deviceAdmin;
    private boolean knoxEnabled;
    /**
     * Each DBThreat field holds the settings for one threat kind; none is initialised, so on a
     * newly constructed policy every DBThreat getter returns null until its setter has been
     * called.
     */
    private DBThreat unsecureWiFi;
    /**
     * No unit or range is enforced here; the value defaults to 0 and is stored exactly as given.
     */
    private long heartBeatInterval;
    private boolean allowLocationReporting;
    private boolean allowFeedBack;
    private DBThreat maliciousApp;
    private DBThreat repackagedApp;
    private DBThreat thirdPartyStores;
    private DBThreat arpSpoofing;
    private DBThreat icmpRedirect;
    private DBThreat maliciousIP;
    private DBThreat rougeWiFi;
    private DBThreat sslStip;
    private DBThreat mitm;
    private DBThreat captivePortal;
    private DBThreat pineapple;
    private DBThreat portScanning;
    private DBThreat fakeSSLCertificates;
    private DBThreat wifiConnections;
    private DBThreat excessivePermission;
    private DBThreat root;
    private DBThreat usbDebuggable;
    private DBThreat unknownSource;
    private DBThreat deviceEncrypted;
    private DBThreat devModeEnabled;
    private DBThreat appBlacklist;
    private DBThreat deviceAdmins;
    private DBThreat screenPasscode;
    private DBThreat outdatedOS;
    private DBThreat agentStopped;
    private DBThreat agentCrashed;
    private boolean uploadAppForAnalysis;
    private boolean poc;
    private boolean ntkRobust;
    /**
     * Stays null until set; stored and returned without any URL validation.
     */
    private String threatServerConvictionUrl;
    private DBThreat seLinuxSecurity;
    private DBThreat leakyApp;
    private DBThreat fakeCorporateWiFi;
    private DBThreat contentManipulation;
    private DBThreat stageFright;
    private String secureDNSServerURL;
    private boolean accessibilityPhishingProtection;
    private boolean dnsPhishingProtection;
    private DBThreat appsWithAccessibilityOption;

    private boolean dlp;

    /**
     * A single rule string kept apart from the blacklisted SSID and BSSID lists; stored and
     * returned as given.
     */
    private String blackListRule;

    /**
     * -1 marks a policy whose update time has not been recorded; the field is protected, and
     * within this class it is touched only by the constructor and the realmGet$ and realmSet$ pair
     * at the end.
     */
    protected long lastUpdatedTime = -1;

    /**
     * All six lists start empty rather than null, so the setters can call add and the getters can
     * call size without null checks.
     */
    private RealmList<DBWiFiAccessPoint> whileListedSSID = new RealmList<>();
    private RealmList<DBWiFiAccessPoint> whileListedBSSID = new RealmList<>();
    private RealmList<DBApp> whileListedApps = new RealmList<>();
    private RealmList<DBCertificate> whileListedCertificates = new RealmList<>();
    private RealmList<DBWiFiAccessPoint> blackListedSSID = new RealmList<>();
    private RealmList<DBWiFiAccessPoint> blackListedBSSID = new RealmList<>();

    private boolean sendTraffic;

    /**
     * Sets location reporting and feedback to false explicitly and restores lastUpdatedTime to -1,
     * so every new policy begins with these values.
     */
    public DBPolicy() {
        setAllowLocationReporting(false);
        setAllowFeedBack(false);
        this.lastUpdatedTime = -1;
    }

    /**
     * Chains to the no-argument constructor first, so the defaults are in place before the id is
     * stored.
     */
    public DBPolicy(String id) {
        this();
        setId(id);
    }

    public String getBlackListRule() {
        return blackListRule;
    }

    public void setBlackListRule(String mBlackListRule) {
        this.blackListRule = mBlackListRule;
    }

    /**
     * A null or empty array leaves the list unchanged. Entries are appended to whatever the list
     * already holds: calling this twice with {"a"} stores two certificates and the getter then
     * returns {"a", "a"}.
     */
    public void setWhiteListedCertificates(String[] mWhiteListedCertificates) {
        if (mWhiteListedCertificates != null && mWhiteListedCertificates.length > 0) {
            for (String cert : mWhiteListedCertificates) {
                whileListedCertificates.add(new DBCertificate(cert));
            }
        }
    }

    /**
     * Returns null, not an empty array, when no certificates are stored, so callers must
     * null-check the result.
     */
    public String[] getWhiteListedCertificates() {
        String[] mWhiteListedCertificates = null;
        if (whileListedCertificates.size() > 0) {
            mWhiteListedCertificates = new String[whileListedCertificates.size()];
            // Builds a new array on each call, so changing the returned array has no effect on the
            // stored list.
            for (int i = 0; i < whileListedCertificates.size(); i++) {
                // Reads each certificate's SHA-1 fingerprint through its getter, in the order the
                // entries were appended.
                mWhiteListedCertificates[i] = whileListedCertificates.get(i).getSha1FingerPrint();
            }
        }
        return mWhiteListedCertificates;
    }

    /**
     * Unlike the other list setters, this one takes an ArrayList; null or empty input adds
     * nothing, and each package name is appended after any existing entries.
     */
    public void setWhiteListedApps(ArrayList<String> mWhiteListedApps) {
        if (mWhiteListedApps != null && mWhiteListedApps.size() > 0) {
            for (String app : mWhiteListedApps) {
                whileListedApps.add(new DBApp(app));
            }
        }
    }

    /**
     * Returns null when the list is empty; otherwise one element per stored DBApp, in insertion
     * order.
     */
    public String[] getWhiteListedApps() {
        String[] mWhiteListedApps = null;
        if (whileListedApps.size() > 0) {
            mWhiteListedApps = new String[whileListedApps.size()];
            for (int i = 0; i < whileListedApps.size(); i++) {
                // Reads the package name straight from the DBApp field rather than through a
                // getter.
                mWhiteListedApps[i] = whileListedApps.get(i).mPackageName;
            }
        }
        return mWhiteListedApps;
    }

    /**
     * Each BSSID becomes a DBWiFiAccessPoint whose first argument is null and whose second is the
     * BSSID; the getter below reads only the bssid field back. Entries are appended, never
     * replaced.
     */
    public void setWhiteListedBSSID(String[] mWhiteListedBSSID) {
        if (mWhiteListedBSSID != null && mWhiteListedBSSID.length > 0) {
            for (String bssid : mWhiteListedBSSID) {
                whileListedBSSID.add(new DBWiFiAccessPoint(null, bssid));
            }
        }
    }

    /**
     * Returns null for an empty list. For example, after setWhiteListedBSSID({"x", "y"}) on a new
     * policy, this returns {"x", "y"}.
     */
    public String[] getWhiteListedBSSID() {
        String[] mWhiteListedBSSID = null;
        if (whileListedBSSID.size() > 0) {
            mWhiteListedBSSID = new String[whileListedBSSID.size()];
            for (int i = 0; i < whileListedBSSID.size(); i++) {
                mWhiteListedBSSID[i] = whileListedBSSID.get(i).bssid;
            }
        }
        return mWhiteListedBSSID;
    }

    /**
     * Each SSID is wrapped with a null second argument, mirroring the BSSID setter, and appended
     * to the existing list; null or empty input changes nothing.
     */
    public void setWhiteListedSSID(String[] mWhiteListedSSID) {
        if (mWhiteListedSSID != null && mWhiteListedSSID.length > 0) {
            for (String ssid : mWhiteListedSSID) {
                whileListedSSID.add(new DBWiFiAccessPoint(ssid, null));
            }
        }
    }

    /**
     * Reads only the ssid field of each entry and returns null when the list is empty.
     */
    public String[] getWhiteListedSSID() {
        String[] mWhiteListedSSID = null;
        if (whileListedSSID.size() > 0) {
            mWhiteListedSSID = new String[whileListedSSID.size()];
            for (int i = 0; i < whileListedSSID.size(); i++) {
                mWhiteListedSSID[i] = whileListedSSID.get(i).ssid;
            }
        }
        return mWhiteListedSSID;
    }

    /**
     * Same pattern as the whitelist BSSID setter but fills the separate blacklist; a value may
     * appear in both lists, since nothing here cross-checks them.
     */
    public void setBlackListedBSSID(String[] mBlackListedBSSID) {
        if (mBlackListedBSSID != null && mBlackListedBSSID.length > 0) {
            for (String bssid : mBlackListedBSSID) {
                blackListedBSSID.add(new DBWiFiAccessPoint(null, bssid));
            }
        }
    }

    /**
     * Returns null when empty, otherwise a fresh array of the stored BSSIDs in insertion order.
     */
    public String[] getBlackListedBSSID() {
        String[] mBlackListedBSSID = null;
        if (blackListedBSSID.size() > 0) {
            mBlackListedBSSID = new String[blackListedBSSID.size()];
            for (int i = 0; i < blackListedBSSID.size(); i++) {
                mBlackListedBSSID[i] = blackListedBSSID.get(i).bssid;
            }
        }
        return mBlackListedBSSID;
    }

    /**
     * Appends each SSID to the blacklist with a null second argument; repeated calls accumulate
     * duplicates.
     */
    public void setBlackListedSSID(String[] mBlackListedSSID) {
        if (mBlackListedSSID != null && mBlackListedSSID.length > 0) {
            for (String ssid : mBlackListedSSID) {
                blackListedSSID.add(new DBWiFiAccessPoint(ssid, null));
            }
        }
    }

    /**
     * Returns null when empty; otherwise the ssid field of each blacklist entry.
     */
    public String[] getBlackListedSSID() {
        String[] mBlackListedSSID = null;
        if (blackListedSSID.size() > 0) {
            mBlackListedSSID = new String[blackListedSSID.size()];
            for (int i = 0; i < blackListedSSID.size(); i++) {
                mBlackListedSSID[i] = blackListedSSID.get(i).ssid;
            }
        }
        return mBlackListedSSID;
    }

    public DBThreat getAppsWithAccessibilityOption() {
        return appsWithAccessibilityOption;
    }

    public void setAppsWithAccessibilityOption(DBThreat mAppsWithAccessibilityOption) {
        this.appsWithAccessibilityOption = mAppsWithAccessibilityOption;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id of an object already stored would change its primary key, which Realm does
     * not allow for managed objects.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDlp() {
        return dlp;
    }

    public void setDlp(boolean dlp) {
        this.dlp = dlp;
    }

    public boolean isDeviceAdmin() {
        return deviceAdmin;
    }

    public void setDeviceAdmin(boolean deviceAdmin) {
        this.deviceAdmin = deviceAdmin;
    }

    public boolean isKnoxEnabled() {
        return knoxEnabled;
    }

    public void setKnoxEnabled(boolean knoxEnabled) {
        this.knoxEnabled = knoxEnabled;
    }

    public DBThreat getExcessivePermission() {
        return excessivePermission;
    }

    public void setExcessivePermission(DBThreat excessivePermission) {
        this.excessivePermission = excessivePermission;
    }

    public DBThreat getUnsecureWiFi() {
        return unsecureWiFi;
    }

    public void setUnsecureWiFi(DBThreat unsecureWiFi) {
        this.unsecureWiFi = unsecureWiFi;
    }

    /**
     * Returned exactly as stored; 0 on a new policy.
     */
    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setHeartBeatInterval(long heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public boolean isAllowLocationReporting() {
        return allowLocationReporting;
    }

    public void setAllowLocationReporting(boolean allowLocationReporting) {
        this.allowLocationReporting = allowLocationReporting;
    }

    /**
     * The getter's name differs from its setter's, setAllowFeedBack; both use the allowFeedBack
     * field, which the constructor sets to false.
     */
    public boolean isFeedBackAllowed() {
        return allowFeedBack;
    }

    public void setAllowFeedBack(boolean allowFeedBack) {
        this.allowFeedBack = allowFeedBack;
    }

    public DBThreat getMaliciousApp() {
        return maliciousApp;
    }

    public void setMaliciousApp(DBThreat maliciousApp) {
        this.maliciousApp = maliciousApp;
    }

    public DBThreat getRepackagedApp() {
        return repackagedApp;
    }

    public void setRepackagedApp(DBThreat repackagedApp) {
        this.repackagedApp = repackagedApp;
    }

    public DBThreat getThirdPartyStores() {
        return thirdPartyStores;
    }

    public void setThirdPartyStores(DBThreat thirdPartyStores) {
        this.thirdPartyStores = thirdPartyStores;
    }

    public DBThreat getArpSpoofing() {
        return arpSpoofing;
    }

    public void setArpSpoofing(DBThreat arpSpoofing) {
        this.arpSpoofing = arpSpoofing;
    }

    public DBThreat getIcmpRedirect() {
        return icmpRedirect;
    }

    public void setIcmpRedirect(DBThreat icmpRedirect) {
        this.icmpRedirect = icmpRedirect;
    }

    public DBThreat getMaliciousIP() {
        return maliciousIP;
    }

    public void setMaliciousIP(DBThreat maliciousIP) {
        this.maliciousIP = maliciousIP;
    }

    public DBThreat getSslStip() {
        return sslStip;
    }

    public void setSslStip(DBThreat sslStip) {
        this.sslStip = sslStip;
    }

    public DBThreat getRougeWiFi() {
        return rougeWiFi;
    }

    public void setRougeWiFi(DBThreat rougeWiFi) {
        this.rougeWiFi = rougeWiFi;
    }

    public DBThreat getMitm() {
        return mitm;
    }

    public void setMitm(DBThreat mitm) {
        this.mitm = mitm;
    }

    public DBThreat getCaptivePortal() {
        return captivePortal;
    }

    public void setCaptivePortal(DBThreat captivePortal) {
        this.captivePortal = captivePortal;
    }

    public DBThreat getPineapple() {
        return pineapple;
    }

    public DBThreat getContentManipulation() {
        return contentManipulation;
    }

    public void setContentManipulation(DBThreat contentManipulation) {
        this.contentManipulation = contentManipulation;
    }

    public void setPineapple(DBThreat pineapple) {
        this.pineapple = pineapple;
    }

    public DBThreat getPortScanning() {
        return portScanning;
    }

    public void setPortScanning(DBThreat portScanning) {
        this.portScanning = portScanning;
    }

    public DBThreat getFakeSSLCertificates() {
        return fakeSSLCertificates;
    }

    public void setFakeSSLCertificates(DBThreat fakeSSLCertificates) {
        this.fakeSSLCertificates = fakeSSLCertificates;
    }

    public DBThreat getWifiConnections() {
        return wifiConnections;
    }

    public void setWifiConnections(DBThreat wifiConnections) {
        this.wifiConnections = wifiConnections;
    }

    public DBThreat getAppBlacklist() {
        return appBlacklist;
    }

    /**
     * The parameter name differs from the field, but the value is stored in appBlacklist and read
     * back by getAppBlacklist.
     */
    public void setAppBlacklist(DBThreat blackListApps) {
        this.appBlacklist = blackListApps;
    }

    public DBThreat getRoot() {
        return root;
    }

    public void setRoot(DBThreat root) {
        this.root = root;
    }

    public DBThreat getUsbDebuggable() {
        return usbDebuggable;
    }

    public void setUsbDebuggable(DBThreat usbDebuggable) {
        this.usbDebuggable = usbDebuggable;
    }

    public DBThreat getStageFright() {
        return stageFright;
    }

    public void setStageFright(DBThreat stageFright) {
        this.stageFright = stageFright;
    }

    public DBThreat getUnknownSource() {
        return unknownSource;
    }

    public void setUnknownSource(DBThreat unknownSource) {
        this.unknownSource = unknownSource;
    }

    public DBThreat getDeviceEncrypted() {
        return deviceEncrypted;
    }

    public void setDeviceEncrypted(DBThreat deviceEncrypted) {
        this.deviceEncrypted = deviceEncrypted;
    }

    public DBThreat getDevModeEnabled() {
        return devModeEnabled;
    }

    public void setDevModeEnabled(DBThreat devModeEnabled) {
        this.devModeEnabled = devModeEnabled;
    }

    public DBThreat getDeviceAdmins() {
        return deviceAdmins;
    }

    public void setDeviceAdmins(DBThreat deviceAdmins) {
        this.deviceAdmins = deviceAdmins;
    }

    public DBThreat getScreenPasscode() {
        return screenPasscode;
    }

    public void setScreenPasscode(DBThreat screenPasscode) {
        this.screenPasscode = screenPasscode;
    }

    public DBThreat getOutdatedOS() {
        return outdatedOS;
    }

    public void setOutdatedOS(DBThreat outdatedOS) {
        this.outdatedOS = outdatedOS;
    }

    public DBThreat getAgentStopped() {
        return agentStopped;
    }

    public void setAgentStopped(DBThreat agentStopped) {
        this.agentStopped = agentStopped;
    }

    public DBThreat getAgentCrashed() {
        return agentCrashed;
    }

    public void setAgentCrashed(DBThreat agentCrashed) {
        this.agentCrashed = agentCrashed;
    }

    /**
     * False on a new policy, as are all boolean flags other than those the constructor sets
     * explicitly.
     */
    public boolean isPoc() {
        return poc;
    }

    public void setPoc(boolean poc) {
        this.poc = poc;
    }

    public boolean isUploadAppForAnalysis() {
        return uploadAppForAnalysis;
    }

    public void setUploadAppForAnalysis(boolean uploadAppForAnalysis) {
        this.uploadAppForAnalysis = uploadAppForAnalysis;
    }

    public boolean isNtkRobust() {
        return ntkRobust;
    }

    public void setNtkRobust(boolean ntkRobust) {
        this.ntkRobust = ntkRobust;
    }

    /**
     * Null until set; no format check is made on the stored string.
     */
    public String getThreatServerConvictionUrl() {
        return threatServerConvictionUrl;
    }

    public void setThreatServerConvictionUrl(String threatServerConvictionUrl) {
        this.threatServerConvictionUrl = threatServerConvictionUrl;
    }

    public DBThreat getSeLinuxSecurity() {
        return seLinuxSecurity;
    }

    public void setSeLinuxSecurity(DBThreat seLinuxSecurity) {
        this.seLinuxSecurity = seLinuxSecurity;
    }

    public DBThreat getLeakyApp() {
        return leakyApp;
    }

    public void setLeakyApp(DBThreat leakyApp) {
        this.leakyApp = leakyApp;
    }

    public DBThreat getFakeCorporateWiFi() {
        return fakeCorporateWiFi;
    }

    public void setFakeCorporateWiFi(DBThreat fakeCorporateWiFi) {
        this.fakeCorporateWiFi = fakeCorporateWiFi;
    }

    /**
     * Null until set; stored as given, with no check that it is a well-formed URL.
     */
    public String getSecureDNSServerURL() {
        return secureDNSServerURL;
    }

    public void setSecureDNSServerURL(String secureDNSServerURL) {
        this.secureDNSServerURL = secureDNSServerURL;
    }

    public boolean isAccessibilityPhishingProtection() {
        return accessibilityPhishingProtection;
    }

    public void setAccessibilityPhishingProtection(boolean accessibilityPhishingProtection) {
        this.accessibilityPhishingProtection = accessibilityPhishingProtection;
    }

    public boolean isDnsPhishingProtection() {
        return dnsPhishingProtection;
    }

    public void setDnsPhishingProtection(boolean dnsPhishingProtection) {
        this.dnsPhishingProtection = dnsPhishingProtection;
    }

    /**
     * Defaults to false; the flag is stored and returned unchanged.
     */
    public boolean isSendTraffic() {
        return sendTraffic;
    }

    public void setSendTraffic(boolean sendTraffic) {
        this.sendTraffic = sendTraffic;
    }

    /**
     * Reads lastUpdatedTime, which is -1 until realmSet$lastUpdatedTime stores another value.
     */
    public long realmGet$lastUpdatedTime() {
        return lastUpdatedTime;
    }

    /**
     * Stores any long, including negative values, so -1 can be written back to mark the time as
     * unrecorded again.
     */
    public void realmSet$lastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

}
