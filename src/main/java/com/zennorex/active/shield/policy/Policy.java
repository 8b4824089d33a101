/*
 * Holds one device-protection policy as a mutable bean: on/off flags, server URLs, Wi-Fi and app
 * name arrays, and one Threat setting per detection category. Each value sits behind a getter and
 * setter that store and return it unchanged. Callers fill the policy through the setters and later
 * read it through the per-field getters or through getThreatPolicy, which turns an EventType into
 * the matching Threat. No method checks or copies its input, so nulls, empty arrays and shared
 * array references are kept exactly as given.
 */
package com.zennorex.active.shield.policy;

import com.zennorex.active.shield.model.EventType;

public class Policy {


    /**
     * Primitive flags start false unless given an initializer, and only their setters change them.
     */
    private boolean dlp;
    private String id;
    private String name;
    private boolean poc;
    private boolean deviceAdmin;
    private boolean knoxEnabled;
    /**
     * Defaults to 600, written as 10 * 60, for any policy whose setter is never called.
     */
    private long heartBeatInterval = 10 * 60;
    private boolean allowLocationReporting = false;
    private boolean allowFeedBack = false;
    /**
     * Public and read or written directly, with no accessor; -1 is the value before anything
     * assigns it, and no method in this class changes it.
     */
    public long lastUpdatedTime = -1;
    private String threatServerConvictionUrl;
    private boolean uploadAppForAnalysis;

    private String secureDNSServerURL;

    private boolean sendTraffic;

    /**
     * These six arrays start null, so a reader must tell a null (never set) array apart from an
     * empty one; setters keep the caller's array itself, so later changes to that array show
     * through the getters.
     */
    private String[] whiteListedSSID = null;
    private String[] whiteListedBSSID = null;
    private String[] blackListedSSID = null;
    private String[] blackListedBSSID = null;
    private String[] trustedCertificates = null;
    private String[] whiteListedApps = null;
    /**
     * Starts as NONE, so a policy that never calls setWiFiBlacklistRule reports the rule whose
     * text is "any".
     */
    private WiFiBlacklistRule wiFiBlacklistRule = WiFiBlacklistRule.NONE;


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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits an element changes this
     * policy too.
     */
    public String[] getWhiteListedBSSID() {
        return whiteListedBSSID;
    }

    /**
     * Stores the reference without copying or null checks; passing null puts the field back in its
     * initial unset state.
     */
    public void setWhiteListedBSSID(String[] whiteListedBSSID) {
        this.whiteListedBSSID = whiteListedBSSID;
    }

    public void setWhiteListedSSID(String[] whiteListedSSID) {
        this.whiteListedSSID = whiteListedSSID;
    }

    public String[] getBlackListedBSSID() {
        return blackListedBSSID;
    }

    public void setBlackListedBSSID(String[] blackListedBSSID) {
        this.blackListedBSSID = blackListedBSSID;
    }

    public String[] getWhiteListedSSID() {
        return whiteListedSSID;
    }

    public void setBlackListedSSID(String[] blackListedSSID) {
        this.blackListedSSID = blackListedSSID;
    }

    public String[] getBlackListedSSID() {
        return blackListedSSID;
    }

    public WiFiBlacklistRule getWiFiBlacklistRule() {
        return wiFiBlacklistRule;
    }

    /**
     * Accepts null, which replaces the NONE default rather than falling back to it.
     */
    public void setWiFiBlacklistRule(WiFiBlacklistRule wiFiBlacklistRule) {
        this.wiFiBlacklistRule = wiFiBlacklistRule;
    }

    public String[] getWhiteListedApps() {
        return whiteListedApps;
    }

    public void setWhiteListedApps(String[] whiteListedApps) {
        this.whiteListedApps = whiteListedApps;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }

    /**
     * No range check: zero or negative values are stored as given.
     */
    public void setHeartBeatInterval(long heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public boolean isKnoxEnabled() {
        return knoxEnabled;
    }

    public void setKnoxEnabled(boolean knoxEnabled) {
        this.knoxEnabled = knoxEnabled;
    }

    public boolean isAllowLocationReporting() {
        return allowLocationReporting;
    }

    public void setAllowLocationReporting(boolean allowLocationReporting) {
        this.allowLocationReporting = allowLocationReporting;
    }

    public String[] getTrustedCertificates() {
        return trustedCertificates;
    }

    public void setTrustedCertificates(String[] trustedCertificates) {
        this.trustedCertificates = trustedCertificates;
    }

    public boolean isFeedBackAllowed() {
        return allowFeedBack;
    }

    public void setAllowFeedBack(boolean allowFeedBack) {
        this.allowFeedBack = allowFeedBack;
    }


    /**
     * Each Threat below stays null until its setter runs, and getThreatPolicy returns that null
     * for the matching event type.
     */
    private Threat maliciousApp;
    private Threat repackagedApp;
    private Threat thirdPartyStores;
    private Threat appsWithAccessibilityOption;
    private Threat unsecureWiFi;
    private Threat maliciousIP;
    private Threat sslStip;
    private Threat arpSpoofing;
    private Threat icmpRedirect;
    private Threat rougeWiFi;
    private Threat mitm;
    private Threat captivePortal;
    private Threat pineapple;
    private Threat portScanning;
    private Threat fakeSSLCertificates;
    private Threat wifiConnections;
    private Threat appBlacklist;
    private Threat root;
    private Threat usbDebuggable;
    private Threat stageFright;
    private Threat unknownSource;
    private Threat deviceEncrypted;
    private Threat devModeEnabled;
    private Threat deviceAdmins;
    private Threat screenPasscode;
    private Threat outdatedOS;
    /**
     * agentCrashed is what getThreatPolicy returns for SYSTEM_EVENT; agentStopped has no event
     * type mapped to it and is reachable only through its own getter.
     */
    private Threat agentCrashed;
    private Threat agentStopped;
    private Threat excessivePermission;
    /**
     * A plain flag kept among the Threat fields; getThreatPolicy never consults it.
     */
    private boolean ntkRobust;
    private Threat seLinuxSecurity;
    private Threat leakyApp;
    private Threat fakeCorporateWiFi;
    private Threat contentManipulation;


    /**
     * Both phishing switches start false and are not involved in the event-type lookup below.
     */
    private boolean accessibilityPhishingProtection;
    private boolean dnsPhishingProtection;

    public Threat getMaliciousApp() {
        return maliciousApp;
    }

    public void setMaliciousApp(Threat maliciousApp) {
        this.maliciousApp = maliciousApp;
    }

    public Threat getRepackagedApp() {
        return repackagedApp;
    }

    public void setRepackagedApp(Threat repackagedApp) {
        this.repackagedApp = repackagedApp;
    }

    public Threat getThirdPartyStores() {
        return thirdPartyStores;
    }

    public void setThirdPartyStores(Threat thirdPartyStores) {
        this.thirdPartyStores = thirdPartyStores;
    }

    public Threat getAppsWithAccessibilityOption() {
        return appsWithAccessibilityOption;
    }

    public void setAppsWithAccessibilityOption(Threat appsWithAccessibilityOption) {
        this.appsWithAccessibilityOption = appsWithAccessibilityOption;
    }

    public Threat getUnsecureWiFi() {
        return unsecureWiFi;
    }

    public void setUnsecureWiFi(Threat unsecureWiFi) {
        this.unsecureWiFi = unsecureWiFi;
    }

    public Threat getMaliciousIP() {
        return maliciousIP;
    }

    public void setMaliciousIP(Threat maliciousIP) {
        this.maliciousIP = maliciousIP;
    }

    public Threat getSslStip() {
        return sslStip;
    }

    public void setSslStip(Threat sslStip) {
        this.sslStip = sslStip;
    }

    public Threat getArpSpoofing() {
        return arpSpoofing;
    }

    public void setArpSpoofing(Threat arpSpoofing) {
        this.arpSpoofing = arpSpoofing;
    }

    public Threat getIcmpRedirect() {
        return icmpRedirect;
    }

    public void setIcmpRedirect(Threat icmpRedirect) {
        this.icmpRedirect = icmpRedirect;
    }

    public Threat getRougeWiFi() {
        return rougeWiFi;
    }

    public void setRougeWiFi(Threat rougeWiFi) {
        this.rougeWiFi = rougeWiFi;
    }

    public Threat getMitm() {
        return mitm;
    }

    public void setMitm(Threat mitm) {
        this.mitm = mitm;
    }

    public Threat getCaptivePortal() {
        return captivePortal;
    }

    public void setCaptivePortal(Threat captivePortal) {
        this.captivePortal = captivePortal;
    }

    public Threat getPineapple() {
        return pineapple;
    }

    public void setPineapple(Threat pineapple) {
        this.pineapple = pineapple;
    }

    public Threat getPortScanning() {
        return portScanning;
    }

    public void setPortScanning(Threat portScanning) {
        this.portScanning = portScanning;
    }

    public Threat getFakeSSLCertificates() {
        return fakeSSLCertificates;
    }

    public void setFakeSSLCertificates(Threat fakeSSLCertificates) {
        this.fakeSSLCertificates = fakeSSLCertificates;
    }

    public Threat getWifiConnections() {
        return wifiConnections;
    }

    public void setWifiConnections(Threat wifiConnections) {
        this.wifiConnections = wifiConnections;
    }

    public Threat getAppBlacklist() {
        return appBlacklist;
    }

    public void setAppBlacklist(Threat appBlacklist) {
        this.appBlacklist = appBlacklist;
    }

    public Threat getRoot() {
        return root;
    }

    public void setRoot(Threat root) {
        this.root = root;
    }

    public Threat getUsbDebuggable() {
        return usbDebuggable;
    }

    public void setUsbDebuggable(Threat usbDebuggable) {
        this.usbDebuggable = usbDebuggable;
    }

    public Threat getStageFright() {
        return stageFright;
    }

    public void setStageFright(Threat stageFright) {
        this.stageFright = stageFright;
    }

    public Threat getUnknownSource() {
        return unknownSource;
    }

    public void setUnknownSource(Threat unknownSource) {
        this.unknownSource = unknownSource;
    }

    public Threat getDeviceEncrypted() {
        return deviceEncrypted;
    }

    public void setDeviceEncrypted(Threat deviceEncrypted) {
        this.deviceEncrypted = deviceEncrypted;
    }

    public Threat getDevModeEnabled() {
        return devModeEnabled;
    }

    public void setDevModeEnabled(Threat devModeEnabled) {
        this.devModeEnabled = devModeEnabled;
    }

    public Threat getDeviceAdmins() {
        return deviceAdmins;
    }

    public void setDeviceAdmins(Threat deviceAdmins) {
        this.deviceAdmins = deviceAdmins;
    }

    public Threat getScreenPasscode() {
        return screenPasscode;
    }

    public void setScreenPasscode(Threat screenPasscode) {
        this.screenPasscode = screenPasscode;
    }

    public Threat getOutdatedOS() {
        return outdatedOS;
    }

    public void setOutdatedOS(Threat outdatedOS) {
        this.outdatedOS = outdatedOS;
    }

    public Threat getAgentCrashed() {
        return agentCrashed;
    }

    public void setAgentCrashed(Threat agentCrashed) {
        this.agentCrashed = agentCrashed;
    }

    public Threat getAgentStopped() {
        return agentStopped;
    }

    public void setAgentStopped(Threat agentStopped) {
        this.agentStopped = agentStopped;
    }

    public Threat getExcessivePermission() {
        return excessivePermission;
    }

    public void setExcessivePermission(Threat excessivePermission) {
        this.excessivePermission = excessivePermission;
    }

    public boolean isNtkRobust() {
        return ntkRobust;
    }

    public void setNtkRobust(boolean ntkRobust) {
        this.ntkRobust = ntkRobust;
    }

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

    public String getThreatServerConvictionUrl() {
        return threatServerConvictionUrl;
    }

    public void setThreatServerConvictionUrl(String threatServerConvictionUrl) {
        this.threatServerConvictionUrl = threatServerConvictionUrl;
    }

    public Threat getSeLinuxSecurity() {
        return seLinuxSecurity;
    }

    public void setSeLinuxSecurity(Threat seLinuxSecurity) {
        this.seLinuxSecurity = seLinuxSecurity;
    }

    public Threat getLeakyApp() {
        return leakyApp;
    }

    public void setLeakyApp(Threat leakyApp) {
        this.leakyApp = leakyApp;
    }

    public Threat getFakeCorporateWiFi() {
        return fakeCorporateWiFi;
    }

    public void setFakeCorporateWiFi(Threat fakeCorporateWiFi) {
        this.fakeCorporateWiFi = fakeCorporateWiFi;
    }

    public Threat getContentManipulation() {
        return contentManipulation;
    }

    public void setContentManipulation(Threat contentManipulation) {
        this.contentManipulation = contentManipulation;
    }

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

    public boolean isSendTraffic() {
        return sendTraffic;
    }

    public void setSendTraffic(boolean sendTraffic) {
        this.sendTraffic = sendTraffic;
    }

    /**
     * Picks the Threat settings for a detected event type by switching on the enum; for example
     * ARP_SPOOFING returns getArpSpoofing(). The result is null either when the type has no case
     * here or when the matching field was never set, so callers must check for null before reading
     * its fields. A null type throws NullPointerException, because a switch on an enum reads the
     * constant's ordinal.
     */
    public Threat getThreatPolicy(EventType type) {
        switch (type) {
            case NETWORK_MITM:
                return getMitm();
            case NETWORK_SSL_STRIPPING:
                return getSslStip();
            case UNSECURE_WIFI:
                return getUnsecureWiFi();
            case APP_REPACKAGED:
                return getRepackagedApp();
            case ROOT:
                return getRoot();
            case PINEAPPLE_WIFI:
                return getPineapple();
            case MALWARE:
                return getMaliciousApp();
            case MALICIOUS_IP:
                return getMaliciousIP();
            case CAPTIVE_PORTAL:
                return getCaptivePortal();
            case WIFI_CONNECTION:
                return getWifiConnections();
            case UNKNOWN_SOURCE_INSTALLATION:
                return getUnknownSource();
            case USB_DEBUGGING_ENABLED:
                return getUsbDebuggable();
            case DEV_MODE_ENABLED:
                return getDevModeEnabled();
            case FAKE_SSL_CERTIFICATES:
                return getFakeSSLCertificates();
            case THIRD_PARTY_STORES:
                return getThirdPartyStores();
            case DEVICE_ADMIN_LIST:
                return getDeviceAdmins();
            case DEVICE_ENCRYPTED:
                return getDeviceEncrypted();
            case SCREEN_PASS_CODE_NOT_PRESENT:
                return getScreenPasscode();
            case ROUGE_WIFI:
                return getRougeWiFi();
            case OUT_OF_DATE_OS:
                return getOutdatedOS();
            case PORT_SCANNING:
                return getPortScanning();
            case STAGE_FRIGHT:
                return getStageFright();
            case ARP_SPOOFING:
                return getArpSpoofing();
            case ICMP_REDIRECT:
                return getIcmpRedirect();
            case APP_BLACK_LIST:
                return getAppBlacklist();
            // SYSTEM_EVENT maps to agentCrashed only, so agentStopped is never returned by this
            // switch.
            case SYSTEM_EVENT:
                return getAgentCrashed();
            case EXCESSIVE_PERMISSION:
                return getExcessivePermission();
            case SE_LINUX_SECURITY:
                return getSeLinuxSecurity();
            case LEAKY_APP:
                return getLeakyApp();
            case FAKE_CORPORATE_WIFI:
                return getFakeCorporateWiFi();
            // Reads the field directly instead of through getContentManipulation, which returns
            // the same value.
            case NETWORK_CONTENT_MANIPULATION:
                return contentManipulation;
            case DEVICE_ACCESSIBILITY_OPTION:
                return getAppsWithAccessibilityOption();
            // Any EventType constant without a case above lands here, giving the same null as an
            // unset field, so a null result does not show which of the two happened.
            default:
                return null;
        }
    }


    /**
     * Three rule values for the Wi-Fi name lists; toString returns the word given to the
     * constructor rather than the constant name, so "" + ONLY_ALLOW gives "allowed" while valueOf
     * still needs "ONLY_ALLOW".
     */
    public enum WiFiBlacklistRule {
        NONE("any"),   //none
        ONLY_ALLOW("allowed"),   //white list
        DISALLOW("disallowed");   //black list

        /**
         * Fixed at construction; it is the only value toString returns.
         */
        private final String text;

        private WiFiBlacklistRule(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }


    }


}
