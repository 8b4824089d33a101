/*
 * Holds the device's one active protection policy in memory and keeps it in step with the policy
 * rows stored in the default Realm. fetchCachedPolicy builds a Policy from the newest DBPolicy
 * row, or from built-in defaults when no row exists, and swaps it into the shared field.
 * fetchPolicyFromServer downloads the agent policy JSON and parses it into an unsaved DBPolicy,
 * with GetThreat turning each threat block into a DBThreat; nothing changes in memory until the
 * caller hands that result to savePolicy, which stamps it, upserts it and rebuilds the cached
 * Policy. The static detectThreat and isRiskAllowedToBeSuppressed map an EventType to the enabled
 * or override flag of the matching threat in whatever Policy is cached at that moment.
 */
package com.zennorex.active.shield.policy;

import android.text.TextUtils;
import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.model.EventType;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; every read of the active policy in this class, including
 * the static lookups at the end, goes through the one shared instance.
 */
public class Shield
{
    /**
     * Created lazily by the first getInstance call and then reused for the life of the process.
     */
    private static Shield shield;

    /**
     * Replaced as a whole by each fetchCachedPolicy run and never modified field by field
     * afterwards; it is non-null once the constructor has returned.
     */
    private Policy policy;


    /**
     * The first call runs the constructor, which opens the default Realm, so Realm must already be
     * initialised when this is first called.
     */
    public static Shield getInstance() {
        if (shield == null) {
            shield = new Shield();
        }
        return shield;
    }

    /**
     * Loading here means getPolicy has a value from the moment the instance exists, even on a
     * device that has never saved a policy.
     */
    private Shield() {

        fetchCachedPolicy();

    }





    /**
     * Rebuilds the in-memory Policy from storage. It opens the default Realm, picks the newest
     * DBPolicy row and copies every setting into a new Policy, converting stored threats with
     * DBThreat.GetModelThreat. With no row it fills the Policy from hard-coded defaults instead.
     * The Realm is closed at the end, so the result must not depend on managed Realm objects
     * staying open.
     */
    private void fetchCachedPolicy() {

        Realm r = Realm.getDefaultInstance();
        // Sorting by lastUpdatedTime descending puts the most recently saved row at index 0.
        // Example: rows stamped 1000 and 2000 give the 2000 row, which is the one savePolicy wrote
        // last.
        RealmResults<DBPolicy> rr = r.where(DBPolicy.class).findAll().sort("lastUpdatedTime", Sort.DESCENDING);


        // A fresh object is filled in completely before it is assigned to the field, so getPolicy
        // never hands out a half-built policy from this method.
        Policy policy = new Policy();

        // One stored row is enough; older rows are ignored, not merged.
        if (!rr.isEmpty()) {
            policy.setId(rr.get(0).getId());
            policy.setName(rr.get(0).getName());
            policy.setWhiteListedSSID(rr.get(0).getWhiteListedSSID());
            policy.setWhiteListedBSSID(rr.get(0).getWhiteListedBSSID());
            policy.setBlackListedSSID(rr.get(0).getBlackListedSSID());
            policy.setBlackListedBSSID(rr.get(0).getBlackListedBSSID());
            policy.setWhiteListedApps(rr.get(0).getWhiteListedApps());
            // Certificate fingerprints are cleaned on the way into memory, not when saved.
            // Example: a stored "AB:CD 12" becomes "abcd12".
            String[] strings = rr.get(0).getWhiteListedCertificates();
            ArrayList<String> strings1 = new ArrayList<>();
            if (strings != null) {
                for (String strings2 : strings) {
                    // normalize fingerprints: lowercase, no separators
                    strings2 = strings2.toLowerCase().trim().replace(":", "").replace(" ", "");
                    // An entry that is only separators or spaces, such as " : ", cleans down to an
                    // empty string and is dropped.
                    if (!TextUtils.isEmpty(strings2))
                        strings1.add(strings2);

                }
            }

            // No usable fingerprints are kept as null, not as a zero-length array, so readers of
            // getTrustedCertificates test for null.
            if (!strings1.isEmpty()) {
                String[] stringsArrayList = new String[strings1.size()];
                stringsArrayList = strings1.toArray(stringsArrayList);
                policy.setTrustedCertificates(stringsArrayList);
            } else {
                policy.setTrustedCertificates(null);
            }
            // The stored stamp is kept so the in-memory policy reports when its row was last
            // saved, not when it was loaded.
            policy.lastUpdatedTime = rr.get(0).realmGet$lastUpdatedTime();


            // Case-insensitive mapping: "any" gives NONE, "allowed" gives ONLY_ALLOW and
            // "disallowed" gives DISALLOW. Any other text leaves the rule as the new Policy sets
            // it by default. The stored rule must be non-null; rows built by fetchPolicyFromServer
            // always carry one, lowercased.
            String wiFiRule = rr.get(0).getBlackListRule();
            if (wiFiRule.equalsIgnoreCase("any"))
                policy.setWiFiBlacklistRule(Policy.WiFiBlacklistRule.NONE);
            else if (wiFiRule.equalsIgnoreCase("allowed"))
                policy.setWiFiBlacklistRule(Policy.WiFiBlacklistRule.ONLY_ALLOW);
            else if (wiFiRule.equalsIgnoreCase("disallowed"))
                policy.setWiFiBlacklistRule(Policy.WiFiBlacklistRule.DISALLOW);


            // Plain scalar settings are copied across unchanged; they have no fallback here
            // because the server parser always sets them on a row it builds.
            policy.setHeartBeatInterval(rr.get(0).getHeartBeatInterval());
            policy.setAllowFeedBack(rr.get(0).isFeedBackAllowed());
            policy.setAllowLocationReporting(rr.get(0).isAllowLocationReporting());
            policy.setNtkRobust(rr.get(0).isNtkRobust());
            policy.setThreatServerConvictionUrl(rr.get(0).getThreatServerConvictionUrl());
            policy.setDlp(rr.get(0).isDlp());
            policy.setDnsPhishingProtection(rr.get(0).isDnsPhishingProtection());
            policy.setAccessibilityPhishingProtection(rr.get(0).isAccessibilityPhishingProtection());
            policy.setSecureDNSServerURL(rr.get(0).getSecureDNSServerURL());
            policy.setSendTraffic(rr.get(0).isSendTraffic());
            policy.setUploadAppForAnalysis(rr.get(0).isUploadAppForAnalysis());
            policy.setPoc(rr.get(0).isPoc());
            policy.setDeviceAdmin(rr.get(0).isDeviceAdmin());
                        
            policy.setKnoxEnabled(rr.get(0).isKnoxEnabled());
            
            // These two threats are converted as stored, with no default substituted when the row
            // holds none.
            policy.setOutdatedOS(DBThreat.GetModelThreat(rr.get(0).getOutdatedOS()));
            policy.setMitm(DBThreat.GetModelThreat(rr.get(0).getMitm()));
            // When a row was saved without this threat, it falls back to the same default key the
            // no-row branch uses, so the Policy still gets a threat object.
            if (rr.get(0).getArpSpoofing() != null)
                policy.setArpSpoofing(DBThreat.GetModelThreat(rr.get(0).getArpSpoofing()));
            else
                policy.setArpSpoofing(DBThreat.DefaultThreatInfo("WR2ARPSpoofing"));


            // The ICMP redirect fallback reuses the "WR2MITMDetected" key that the MITM threat
            // also uses.
            if (rr.get(0).getIcmpRedirect() != null)
                policy.setIcmpRedirect(DBThreat.GetModelThreat(rr.get(0).getIcmpRedirect()));
            else
                policy.setIcmpRedirect(DBThreat.DefaultThreatInfo("WR2MITMDetected"));


            // The app blacklist, excessive permission, SELinux, leaky app, fake corporate Wi-Fi,
            // content manipulation, unsecure Wi-Fi and malicious IP threats all follow the same
            // pattern: the stored value when present, otherwise the default for their own key.
            if (rr.get(0).getAppBlacklist() != null)
                policy.setAppBlacklist(DBThreat.GetModelThreat(rr.get(0).getAppBlacklist()));
            else
                policy.setAppBlacklist(DBThreat.DefaultThreatInfo("WR2BlacklistedApp"));

            if (rr.get(0).getExcessivePermission() != null)
                policy.setExcessivePermission(DBThreat.GetModelThreat(rr.get(0).getExcessivePermission()));
            else
                policy.setExcessivePermission(DBThreat.DefaultThreatInfo("WR2ExcessivePermission"));

            if (rr.get(0).getSeLinuxSecurity() != null)
                policy.setSeLinuxSecurity(DBThreat.GetModelThreat(rr.get(0).getSeLinuxSecurity()));
            else
                policy.setSeLinuxSecurity(DBThreat.DefaultThreatInfo("WR2SelinuxPermissive"));

            if (rr.get(0).getLeakyApp() != null)
                policy.setLeakyApp(DBThreat.GetModelThreat(rr.get(0).getLeakyApp()));
            else
                policy.setLeakyApp(DBThreat.DefaultThreatInfo("WR2LeakyApp"));

            if (rr.get(0).getFakeCorporateWiFi() != null)
                policy.setFakeCorporateWiFi(DBThreat.GetModelThreat(rr.get(0).getFakeCorporateWiFi()));
            else
                policy.setFakeCorporateWiFi(DBThreat.DefaultThreatInfo("WR2FakeCorporateWifi"));
            
            
            if(rr.get(0).getContentManipulation()!=null)
                policy.setContentManipulation(DBThreat.GetModelThreat(rr.get(0).getContentManipulation()));
            else
                policy.setContentManipulation(DBThreat.DefaultThreatInfo("WR2ContentManipulationDetected"));


            if (rr.get(0).getUnsecureWiFi() != null)
                policy.setUnsecureWiFi(DBThreat.GetModelThreat(rr.get(0).getUnsecureWiFi()));
            else
                policy.setUnsecureWiFi(DBThreat.DefaultThreatInfo("WR2UnsecureNetwork"));

            if (rr.get(0).getMaliciousIP() != null)
                policy.setMaliciousIP(DBThreat.GetModelThreat(rr.get(0).getMaliciousIP()));
            else
                policy.setMaliciousIP(DBThreat.DefaultThreatInfo("WR2MaliciousNetworkDetectedEvent"));

            // From here on each stored threat is converted directly, with no default substituted.
            policy.setSslStip(DBThreat.GetModelThreat(rr.get(0).getSslStip()));


            policy.setRepackagedApp(DBThreat.GetModelThreat(rr.get(0).getRepackagedApp()));
            policy.setMaliciousApp(DBThreat.GetModelThreat(rr.get(0).getMaliciousApp()));
            policy.setRoot(DBThreat.GetModelThreat(rr.get(0).getRoot()));
            policy.setPineapple(DBThreat.GetModelThreat(rr.get(0).getPineapple()));
            policy.setCaptivePortal(DBThreat.GetModelThreat(rr.get(0).getCaptivePortal()));
            policy.setWifiConnections(DBThreat.GetModelThreat(rr.get(0).getWifiConnections()));
            policy.setUnknownSource(DBThreat.GetModelThreat(rr.get(0).getUnknownSource()));
            policy.setUsbDebuggable(DBThreat.GetModelThreat(rr.get(0).getUsbDebuggable()));
            policy.setDevModeEnabled(DBThreat.GetModelThreat(rr.get(0).getDevModeEnabled()));
            policy.setFakeSSLCertificates(DBThreat.GetModelThreat(rr.get(0).getFakeSSLCertificates()));
            policy.setThirdPartyStores(DBThreat.GetModelThreat(rr.get(0).getThirdPartyStores()));

            policy.setDeviceAdmins(DBThreat.GetModelThreat(rr.get(0).getDeviceAdmins()));

            // Server parsing fills this threat from the same "malicious" app block as the
            // malicious app threat.
            policy.setAppsWithAccessibilityOption(DBThreat.GetModelThreat(rr.get(0).getAppsWithAccessibilityOption()));

            policy.setDeviceEncrypted(DBThreat.GetModelThreat(rr.get(0).getDeviceEncrypted()));
            policy.setScreenPasscode(DBThreat.GetModelThreat(rr.get(0).getScreenPasscode()));
            policy.setRougeWiFi(DBThreat.GetModelThreat(rr.get(0).getRougeWiFi()));
            policy.setPortScanning(DBThreat.GetModelThreat(rr.get(0).getPortScanning()));
            policy.setStageFright(DBThreat.GetModelThreat(rr.get(0).getStageFright()));
            policy.setAgentCrashed(DBThreat.GetModelThreat(rr.get(0).getAgentCrashed()));
            policy.setAgentStopped(DBThreat.GetModelThreat(rr.get(0).getAgentStopped()));


        } else {

            // No row has ever been saved, so "now" stands in as the update time for this default
            // policy.
            policy.lastUpdatedTime = System.currentTimeMillis();

            // The default policy gets a name but no id.
            policy.setName("Device Default");
            // No Wi-Fi, app or certificate lists apply until a server policy is saved; null is how
            // the stored branch also marks an empty certificate list.
            policy.setWhiteListedSSID(null);
            policy.setWhiteListedBSSID(null);
            policy.setBlackListedSSID(null);
            policy.setBlackListedBSSID(null);
            policy.setWhiteListedApps(null);

            policy.setTrustedCertificates(null);
            // 10 * 60L = 600 is stored as the heartbeat interval.
            policy.setHeartBeatInterval(10 * 60L);

            // Every optional feature starts switched off on a device with no saved policy.
            policy.setAllowFeedBack(false);

            policy.setAllowLocationReporting(false);

            policy.setPoc(false);

            policy.setUploadAppForAnalysis(false);

            policy.setDlp(false);

            policy.setDnsPhishingProtection(false);
            
            policy.setAccessibilityPhishingProtection(false);
            
            // The same literal is the fallback in fetchPolicyFromServer, so a default policy and a
            // server policy without its own DNS URL resolve to the same server.
            policy.setSecureDNSServerURL("https://dns.policyhost.example/resolve?source=cloudflare");

            policy.setSendTraffic(false);
            
            policy.setKnoxEnabled(false);

            policy.setNtkRobust(false);

            policy.setThreatServerConvictionUrl(null);

            // NONE matches what a stored rule of "any" maps to above.
            policy.setWiFiBlacklistRule(Policy.WiFiBlacklistRule.NONE);


            // Each threat gets its defaults from DBThreat.DefaultThreatInfo using a fixed key.
            // Some keys are shared: ICMP redirect and MITM both use "WR2MITMDetected", and the
            // accessibility-option threat shares "WR2MaliciousAppDetectedEvent" with the malicious
            // app threat.
            policy.setOutdatedOS(DBThreat.DefaultThreatInfo("WR2OutOfDateOs"));
            policy.setMitm(DBThreat.DefaultThreatInfo("WR2MITMDetected"));
            policy.setArpSpoofing(DBThreat.DefaultThreatInfo("WR2ARPSpoofing"));
            policy.setIcmpRedirect(DBThreat.DefaultThreatInfo("WR2MITMDetected"));
            policy.setMaliciousIP(DBThreat.DefaultThreatInfo("WR2MaliciousNetworkDetectedEvent"));
            policy.setSslStip(DBThreat.DefaultThreatInfo("WR2SSLStripDetected"));
            policy.setUnsecureWiFi(DBThreat.DefaultThreatInfo("WR2UnsecureNetwork"));
            policy.setContentManipulation(DBThreat.DefaultThreatInfo("WR2ContentManipulationDetected"));


            policy.setRepackagedApp(DBThreat.DefaultThreatInfo("WR2RepackagedAppDetected"));
            policy.setMaliciousApp(DBThreat.DefaultThreatInfo("WR2MaliciousAppDetectedEvent"));
            policy.setRoot(DBThreat.DefaultThreatInfo("WR2Jailbreak"));
            policy.setPineapple(DBThreat.DefaultThreatInfo("WR2PineappleNetworkDetected"));
            policy.setCaptivePortal(DBThreat.DefaultThreatInfo("WR2CaptivePortalDetected"));
            policy.setWifiConnections(DBThreat.DefaultThreatInfo("WR2WifiConnection"));
            policy.setUnknownSource(DBThreat.DefaultThreatInfo("WR2UnknownSource"));
            policy.setUsbDebuggable(DBThreat.DefaultThreatInfo("WR2UsbDebug"));
            policy.setDevModeEnabled(DBThreat.DefaultThreatInfo("WR2DevModeEnabled"));
            policy.setFakeSSLCertificates(DBThreat.DefaultThreatInfo("WR2FakeSslCertificates"));
            policy.setThirdPartyStores(DBThreat.DefaultThreatInfo("WR2ThirdPartyStoresDetectedEvent"));

            policy.setDeviceAdmins(DBThreat.DefaultThreatInfo("WR2DeviceAdminList"));
            policy.setAppsWithAccessibilityOption(DBThreat.DefaultThreatInfo("WR2MaliciousAppDetectedEvent"));

            policy.setDeviceEncrypted(DBThreat.DefaultThreatInfo("WR2DeviceEncrypted"));
            policy.setScreenPasscode(DBThreat.DefaultThreatInfo("WR2ScreenPassCodeNotPresent"));
            policy.setRougeWiFi(DBThreat.DefaultThreatInfo("WR2RogueNetworkDetected"));
            policy.setPortScanning(DBThreat.DefaultThreatInfo("WR2PortScanning"));
            policy.setStageFright(DBThreat.DefaultThreatInfo("WR2StageFright"));
            policy.setAppBlacklist(DBThreat.DefaultThreatInfo("WR2BlacklistedApp"));
            policy.setAgentCrashed(DBThreat.DefaultThreatInfo("WR2AgentCrashed"));
            policy.setAgentStopped(DBThreat.DefaultThreatInfo("WR2AgentClosed"));

            policy.setExcessivePermission(DBThreat.DefaultThreatInfo("WR2ExcessivePermission"));
            policy.setSeLinuxSecurity(DBThreat.DefaultThreatInfo("WR2SelinuxPermissive"));
            policy.setLeakyApp(DBThreat.DefaultThreatInfo("WR2LeakyApp"));
            policy.setFakeCorporateWiFi(DBThreat.DefaultThreatInfo("WR2FakeCorporateWifi"));

        }

        // Swapping in the new object is the only write to the shared field, so a caller still
        // holding the previous Policy keeps seeing its old values.
        this.policy = policy;

        // Closed only after every value has been copied out of the query results, which are no
        // longer usable once the Realm is closed.
        r.close();

    }

    /**
     * Returns the object cached by the last fetchCachedPolicy run; call it again after savePolicy
     * to see the new settings.
     */
    public Policy getPolicy() {
        return policy;
    }


    /**
     * Persists a policy and makes it the active one. A null argument is ignored with no error. The
     * row is stamped with the current time inside the write transaction so that the sort in
     * fetchCachedPolicy picks it first. copyToRealmOrUpdate works on the primary key: the same id
     * replaces its row, and a new id adds a row while older rows stay stored but are no longer
     * chosen. The cached Policy is rebuilt only after the commit, so it reflects the saved data.
     */
    public void savePolicy(DBPolicy policy) {


        if (policy != null) {

            Realm r = Realm.getDefaultInstance();
            r.beginTransaction();
            policy.realmSet$lastUpdatedTime(System.currentTimeMillis());
            r.copyToRealmOrUpdate(policy);
            r.commitTransaction();
            r.close();
            fetchCachedPolicy();
        }
    }

    /**
     * Downloads and parses the agent policy for one device but does not save it or touch the
     * cached Policy; pass the result to savePolicy for that. baseUrl is joined directly to the
     * path, so it must end with a slash. Example: base "b/", device "42" and an English locale
     * give "b/workspace/agent_policy?udid=42&lang=eng". A non-200 reply returns null, while parse
     * errors and absent required keys throw JSONException.
     */
    public DBPolicy fetchPolicyFromServer(String baseUrl, String deviceId) throws IOException, JSONException {
        String url = baseUrl + "workspace/agent_policy?udid=" + deviceId + "&lang=" + Locale.getDefault().getISO3Language();

        // The second argument is passed as null.
        BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(url, null);
        DBPolicy policyInfo = null;
        // Logs the request URL.
        KLog.d(url);

        // Any status other than 200 skips parsing, and the method returns the null it started
        // with.
        if (response.responseCode == 200) {
            JSONObject js = new JSONObject(response.response);
            // "aid" must be an integer; it becomes the string id and so the primary key that
            // decides which stored row savePolicy replaces.
            String id = String.valueOf(js.getInt("aid"));
            String policyName = js.optString("name");
            policyInfo = new DBPolicy(id);
            policyInfo.setName(policyName);

            // heartbeat_interval, location and, further down, feedback_enabled are read with get
            // calls, so a reply without any one of them fails the whole fetch.
            policyInfo.setHeartBeatInterval(js.getJSONObject("configuration").getLong("heartbeat_interval"));
            int location = js.getJSONObject("configuration").getInt("location");
            // Only the value 1 switches a flag on. Example: location 2 gives false, the same as 0.
            // Every optInt flag below follows the same rule and treats an absent key as 0.
            policyInfo.setAllowLocationReporting(location == 1);

            // The "dpi" value drives the DLP setting.
            policyInfo.setDlp(js.getJSONObject("configuration").optInt("dpi", 0) == 1);

            policyInfo.setSendTraffic(js.getJSONObject("configuration").optInt("send_all_traffic", 0) == 1);
            // Defaults used when the phishing block is absent: both protections off and the
            // built-in DNS URL.
            boolean isAccessibilityPhishingProtectionEnabled = false;
            boolean isDNSPhishingProtectionEnabled = false;
            String secureDNS_url = "https://dns.policyhost.example/resolve?source=cloudflare";
            // The key is read exactly as spelled here.
            JSONObject phishing_protection = js.getJSONObject("configuration").optJSONObject("phising_protection");

            if (phishing_protection != null) {
                isDNSPhishingProtectionEnabled = phishing_protection.optInt("dns", 0) == 1;
                secureDNS_url = phishing_protection.optString("dns_url", null);
                // A missing, null or empty dns_url keeps the built-in URL.
                if (TextUtils.isEmpty(secureDNS_url) || phishing_protection.isNull("dns_url"))
                    secureDNS_url = "https://dns.policyhost.example/resolve?source=cloudflare";
                isAccessibilityPhishingProtectionEnabled = phishing_protection.optInt("accessibility", 0) == 1;
            }
            policyInfo.setAccessibilityPhishingProtection(isAccessibilityPhishingProtectionEnabled);
            policyInfo.setDnsPhishingProtection(isDNSPhishingProtectionEnabled);
            policyInfo.setSecureDNSServerURL(secureDNS_url);

            policyInfo.setPoc(js.getJSONObject("configuration").optInt("poc", 0) == 1);

            policyInfo.setUploadAppForAnalysis(js.getJSONObject("configuration").optInt("upload_apps_for_analysis", 0) == 1);

            policyInfo.setDeviceAdmin(js.getJSONObject("configuration").optInt("device_admin", 0) == 1);

            policyInfo.setAllowFeedBack(js.getJSONObject("configuration").getInt("feedback_enabled") == 1);
            
            policyInfo.setKnoxEnabled(js.getJSONObject("configuration").optInt("knox", 0) == 1);

            policyInfo.setNtkRobust(js.getJSONObject("configuration").optInt("ntk_robust", 0) == 1);

            // Only the first entry of "urls" is kept; an absent or empty array stores null.
            JSONArray urls = js.getJSONObject("configuration").optJSONArray("urls");
            String url_to_post_convicted_server = urls != null && urls.length() > 0 ? urls.getString(0) : null;
            policyInfo.setThreatServerConvictionUrl(url_to_post_convicted_server);


            // The wifi object and its rule, whitelist, ssid and bssid keys are required here, and
            // an absent one throws. Only whitelist_bssid is optional, which is why it alone can be
            // null below.
            JSONObject wifi = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("wifi");
            String wifiRule = wifi.getString("rule");
            String whiteListed = wifi.getString("whitelist");
            String whiteListed_bssid = wifi.optString("whitelist_bssid", null);
            String blackListed = wifi.getString("ssid");
            String blackListed_bssid = wifi.getString("bssid");

            if (whiteListed != null) {
                // Splits on commas with any surrounding whitespace. Example: " a , b,c " trims to
                // "a , b,c" and splits into ["a","b","c"]. An empty value gives a one-element
                // array holding an empty string, not an empty array.
                List<String> stringList = Arrays.asList(whiteListed.trim().split("\\s*,\\s*"));
                String[] stringArray = new String[stringList.size()];
                stringList.toArray(stringArray);
                policyInfo.setWhiteListedSSID(stringArray);
            }
            if (whiteListed_bssid != null) {
                List<String> stringList = Arrays.asList(whiteListed_bssid.trim().split("\\s*,\\s*"));
                String[] stringArray = new String[stringList.size()];
                stringList.toArray(stringArray);
                policyInfo.setWhiteListedBSSID(stringArray);
            }
            if (blackListed != null) {
                List<String> stringList = Arrays.asList(blackListed.trim().split("\\s*,\\s*"));
                String[] stringArray = new String[stringList.size()];
                stringList.toArray(stringArray);
                policyInfo.setBlackListedSSID(stringArray);
            }
            if (blackListed_bssid != null) {
                List<String> stringList = Arrays.asList(blackListed_bssid.trim().split("\\s*,\\s*"));
                String[] stringArray = new String[stringList.size()];
                stringList.toArray(stringArray);
                policyInfo.setBlackListedBSSID(stringArray);
            }

            // Lowercased for storage; fetchCachedPolicy also compares ignoring case when mapping
            // it to a WiFiBlacklistRule.
            policyInfo.setBlackListRule(wifiRule.toLowerCase());

            // The trusted certificate block is optional and is skipped when absent or JSON null.
            // Its key is read exactly as spelled.
            JSONObject Json_certificates = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network");
            if (Json_certificates.has("trusted_certifcates") && !Json_certificates.isNull("trusted_certifcates")) {

                JSONObject trusted_certificates = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("trusted_certifcates");
                String certificates = trusted_certificates.getString("whitelist");

                // Entries are stored as sent; fetchCachedPolicy normalises them when loading.
                // Example: "AA:BB, cc dd" is stored as ["AA:BB","cc dd"] and loaded as
                // ["aabb","ccdd"].
                List<String> stringList = Arrays.asList(certificates.trim().split("\\s*,\\s*"));
                String[] stringArray = new String[stringList.size()];
                stringList.toArray(stringArray);
                policyInfo.setWhiteListedCertificates(stringArray);
            }

            // Stays false unless a whitelist string produced at least one comma-split part, and
            // controls whether the whitelist is cleared below.
            boolean whiteApps = false;
            if (js.getJSONObject("threat").getJSONObject("detection").has("app") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").has("app_whitelist")) {
                JSONObject app_whitelist = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").getJSONObject("app_whitelist");
                if (app_whitelist != null) {
                    String str_apps = app_whitelist.getString("whitelisted_bundleids");
                    if (str_apps != null) {
                        // Splits on plain commas, then trims. Parts whose trimmed length is 1 or
                        // less are dropped. Example: "com.a, b ,com.c" keeps ["com.a","com.c"]. A
                        // value of "," splits into zero parts, so the whitelist ends up null. A
                        // value of " a " splits into one part that is dropped, which stores an
                        // empty list, not null.
                        String[] apps = str_apps.split(",");
                        if (apps.length > 0) {
                            ArrayList<String> whiteLists = new ArrayList<>();
                            for (String str : apps) {
                                if (str.trim().length() > 1)
                                    whiteLists.add(str.trim());
                            }
                            policyInfo.setWhiteListedApps(whiteLists);
                            whiteApps = true;
                        }
                    }
                }
            }

            // Explicitly stores null when no whitelist was parsed, so a saved row never keeps app
            // entries the server did not send.
            if (!whiteApps) {
                policyInfo.setWhiteListedApps(null);
            }


            // Each threat block below is optional. An absent key leaves that threat unset on the
            // DBPolicy, and for the threats it checks, fetchCachedPolicy fills in a default when
            // loading. Where the value is read with getJSONObject, a present key must hold an
            // object; the blocks fetched with optJSONObject or guarded by isNull also accept JSON
            // null.
            if (js.getJSONObject("threat").getJSONObject("detection").has("app") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").has("malicious")) {
                policyInfo.setMaliciousApp(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").getJSONObject("malicious")));
            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("app") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").has("repackaged")) {
                policyInfo.setRepackagedApp(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").getJSONObject("repackaged")));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("app") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").has("third_party_stores")) {
                policyInfo.setThirdPartyStores(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").getJSONObject("third_party_stores")));
            }
            // The app blacklist, excessive permission, malicious network and unsecure network
            // blocks are also skipped when their value is JSON null.
            if (js.getJSONObject("threat").getJSONObject("detection").has("app") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").has("app_blacklist") && !js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").isNull("app_blacklist")) {
                policyInfo.setAppBlacklist(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").getJSONObject("app_blacklist")));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("app") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").has("excessive_permission") && !js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").isNull("excessive_permission")) {
                policyInfo.setExcessivePermission(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").getJSONObject("excessive_permission")));
            }


            if (js.getJSONObject("threat").getJSONObject("detection").has("network") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("malicious") && !js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").isNull("malicious")) {
                policyInfo.setMaliciousIP(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("malicious")));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("network") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("ssl")) {
                policyInfo.setSslStip(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("ssl")));
            }
            
            if (js.getJSONObject("threat").getJSONObject("detection").has("network") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("content_manipulation")) {
                policyInfo.setContentManipulation(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("content_manipulation")));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("network") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("unsecure_network") && !js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").isNull("unsecure_network")) {

                policyInfo.setUnsecureWiFi(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("unsecure_network")));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("network") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("rogue")) {
                policyInfo.setRougeWiFi(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("rogue")));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("network") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("mitm")) {
                policyInfo.setMitm(GetThreat(js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").getJSONObject("mitm")));
            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("network") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("arp_spoofing")) {
                JSONObject arp_spoofing = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("arp_spoofing");
                if (arp_spoofing != null)
                    policyInfo.setArpSpoofing(GetThreat(arp_spoofing));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("network") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("fake_corporate_wifi")) {
                JSONObject fake_corporate_wifi = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("fake_corporate_wifi");
                if (fake_corporate_wifi != null)
                    policyInfo.setFakeCorporateWiFi(GetThreat(fake_corporate_wifi));
            }


            // ICMP redirect is filled from the same "mitm" object as the MITM threat, so each gets
            // its own DBThreat built from identical settings.
            if (js.getJSONObject("threat").getJSONObject("detection").has("network") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("mitm")) {
                JSONObject ICMpRedirect = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("mitm");
                if (ICMpRedirect != null)
                    policyInfo.setIcmpRedirect(GetThreat(ICMpRedirect));
            }


            if (js.getJSONObject("threat").getJSONObject("detection").has("network") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("captive")) {
                JSONObject captive = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("captive");
                if (captive != null)
                    policyInfo.setCaptivePortal(GetThreat(captive));
            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("network") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("pineapple")) {
                JSONObject pineapple = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("pineapple");
                if (pineapple != null)
                    policyInfo.setPineapple(GetThreat(pineapple));
            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("network") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("port_scanning")) {
                JSONObject port_scanning = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("port_scanning");
                if (port_scanning != null)
                    policyInfo.setPortScanning(GetThreat(port_scanning));
            }


            if (js.getJSONObject("threat").getJSONObject("detection").has("network") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("fake_ssl_certificates")) {
                JSONObject fake_ssl_certificates = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("fake_ssl_certificates");
                if (fake_ssl_certificates != null)
                    policyInfo.setFakeSSLCertificates(GetThreat(fake_ssl_certificates));
            }


            if (js.getJSONObject("threat").getJSONObject("detection").has("network") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").has("wifi_connection")) {
                JSONObject wifi_connection = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("network").optJSONObject("wifi_connection");
                if (wifi_connection != null)
                    policyInfo.setWifiConnections(GetThreat(wifi_connection));
            }

            // Device checks live under detection.device, with the same optional-key pattern as the
            // network ones.
            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("jailbreak")) {

                JSONObject jailbreak = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("jailbreak");
                if (jailbreak != null)
                    policyInfo.setRoot(GetThreat(jailbreak));
            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("usb_debug")) {
                JSONObject usb_debug = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("usb_debug");
                if (usb_debug != null)
                    policyInfo.setUsbDebuggable(GetThreat(usb_debug));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("stage_fright")) {
                JSONObject stage_fright = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("stage_fright");
                if (stage_fright != null)
                    policyInfo.setStageFright(GetThreat(stage_fright));
            }
            
            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("unknown_source")) {

                JSONObject unknown_source = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("unknown_source");
                if (unknown_source != null)
                    policyInfo.setUnknownSource(GetThreat(unknown_source));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("device_encrypted")) {
                JSONObject device_encrypted = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("device_encrypted");
                if (device_encrypted != null)
                    policyInfo.setDeviceEncrypted(GetThreat(device_encrypted));
            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("dev_mode_enabled")) {
                JSONObject dev_mode_enabled = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("dev_mode_enabled");
                if (dev_mode_enabled != null)
                    policyInfo.setDevModeEnabled(GetThreat(dev_mode_enabled));

            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("device_admin_list")) {
                JSONObject device_admin_list = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("device_admin_list");
                if (device_admin_list != null)
                    policyInfo.setDeviceAdmins(GetThreat(device_admin_list));
            }

            // The accessibility-option threat is filled from the app "malicious" block, giving it
            // the same settings as the malicious app threat.
            if (js.getJSONObject("threat").getJSONObject("detection").has("app") &&js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").has("malicious")) {
                JSONObject malicious = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("app").optJSONObject("malicious");
                if (malicious != null)
                    policyInfo.setAppsWithAccessibilityOption(GetThreat(malicious));
            }


            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("screen_pass_code_not_present")) {
                JSONObject screen_pass_code_not_present = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("screen_pass_code_not_present");
                if (screen_pass_code_not_present != null)
                    policyInfo.setScreenPasscode(GetThreat(screen_pass_code_not_present));
            }
            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("out_of_date_os")) {
                JSONObject out_of_date_os = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("out_of_date_os");
                if (out_of_date_os != null)
                    policyInfo.setOutdatedOS(GetThreat(out_of_date_os));
            }

            if (js.getJSONObject("threat").getJSONObject("detection").has("device") && js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").has("selinux_permissive")) {
                JSONObject selinux_permissive = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("device").optJSONObject("selinux_permissive");
                if (selinux_permissive != null)
                    policyInfo.setSeLinuxSecurity(GetThreat(selinux_permissive));
            }

            // When the system block is present and not JSON null, agent_crashed and agent_closed
            // are each optional inside it.
            if (js.getJSONObject("threat").getJSONObject("detection").has("system") && !js.getJSONObject("threat").getJSONObject("detection").isNull("system")) {
                JSONObject system_crashed = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("system").optJSONObject("agent_crashed");
                if (system_crashed != null)
                    policyInfo.setAgentCrashed(GetThreat(system_crashed));


                JSONObject system_closed = js.getJSONObject("threat").getJSONObject("detection").getJSONObject("system").optJSONObject("agent_closed");
                if (system_closed != null)
                    policyInfo.setAgentStopped(GetThreat(system_closed));
            }


        }
        // Null for a non-200 reply; otherwise a DBPolicy that has not yet been saved.
        return policyInfo;

    }

    /**
     * Turns one threat block into an unsaved DBThreat. Settings absent from the block fall back to
     * defaults, except override and override_interval, which are read with getInt. A block without
     * either one throws and fails the whole policy fetch.
     */
    private static DBThreat GetThreat(JSONObject threatObject) throws JSONException {
        DBThreat threat = new DBThreat();
        threat.realmSet$type(threatObject.optString("type"));
        // Only 1 enables the threat; an absent key counts as 0 and leaves it off.
        threat.realmSet$enabled(threatObject.optInt("enabled", 0) == 1);
        threat.realmSet$title(threatObject.optString("title", null));
        // Notifications start on and are turned off only on the silent path below.
        threat.realmSet$showNotification(true);
        // Action text is matched ignoring case: "warn", "enforce" and "disconnect" map to the enum
        // value of the same name, and "block" maps to BLOCK_APP_INSTALLATION. An absent action
        // reads as an empty string and, like any unrecognised text, falls to the final branch.
        if (threatObject.optString("action").equalsIgnoreCase("warn"))
            threat.realmSet$action(Threat.Action.WARN.toString());
        else if (threatObject.optString("action").equalsIgnoreCase("enforce"))
            threat.realmSet$action(Threat.Action.ENFORCE.toString());
        else if (threatObject.optString("action").equalsIgnoreCase("disconnect"))
            threat.realmSet$action(Threat.Action.DISCONNECT.toString());
        else if (threatObject.optString("action").equalsIgnoreCase("block"))
            threat.realmSet$action(Threat.Action.BLOCK_APP_INSTALLATION.toString());
        else if (threatObject.optString("action").equalsIgnoreCase("silent")) {
            threat.realmSet$action(Threat.Action.SILENT.toString());
            threat.realmSet$showNotification(false);
        } else {
            // Unknown actions are treated exactly like "silent", recorded as SILENT with no
            // notification.
            threat.realmSet$action(Threat.Action.SILENT.toString());
            threat.realmSet$showNotification(false);
        }


        // Severity is also matched ignoring case, and anything other than low, medium or high,
        // including an absent value, is stored as LOW.
        if (threatObject.optString("severity").equalsIgnoreCase("low"))
            threat.realmSet$severity(Threat.Severity.LOW.toString());
        else if (threatObject.optString("severity").equalsIgnoreCase("medium"))
            threat.realmSet$severity(Threat.Severity.MEDIUM.toString());
        else if (threatObject.optString("severity").equalsIgnoreCase("high"))
            threat.realmSet$severity(Threat.Severity.HIGH.toString());
        else
            threat.realmSet$severity(Threat.Severity.LOW.toString());

        // The interval defaults to 2 * 60 = 120 when the block has no enforce_interval.
        threat.realmSet$enforcementInterval(threatObject.optInt("enforce_interval", 2 * 60));
        threat.realmSet$override(threatObject.getInt("override") == 1);
        threat.realmSet$overrideInterval(threatObject.getInt("override_interval"));
        threat.realmSet$popup(threatObject.optString("popup"));
        threat.realmSet$message(threatObject.optString("message"));
        threat.realmSet$detailMessage(threatObject.optString("detail"));
        threat.realmSet$sim(threatObject.optInt("sim", 0));
        threat.realmSet$extraaction(threatObject.optString("extra"));

        // min_os must be a whole number. Example: "8.1" throws NumberFormatException, which is
        // logged, and no minimum version is set.
        String minOsVersion = threatObject.optString("min_os", null);
        if (minOsVersion != null) {
            try {
                threat.realmSet$minOSVersion(Integer.valueOf(minOsVersion));
            } catch (NumberFormatException ex) {
                KLog.e(ex);
            }
        }

        // The whitelist text is stored raw, with no splitting or trimming.
        String deviceAdministratorsWhitelist = threatObject.optString("whitelist", null);
        if (deviceAdministratorsWhitelist != null)
            threat.realmSet$whitelistedDeviceAdministrators(deviceAdministratorsWhitelist);

        // The ratio is set only when the key is present. A value strictly above 0 and at most 100
        // is stored, and every other case stores 30. Examples: "45.5" stores 45.5, while "0",
        // "150", "abc" and the text "null" all store 30.
        if (threatObject.has("virus_total_ratio")) {
            String av_detection_percentage = threatObject.optString("virus_total_ratio", null);
            if (!TextUtils.isEmpty(av_detection_percentage)
                    && !av_detection_percentage.equalsIgnoreCase("null")
                    && isNumeric(av_detection_percentage)) {
                Float av_detection_float = Float.valueOf(av_detection_percentage);
                if (av_detection_float > 0.0f && av_detection_float <= 100.0f) {
                    threat.realmSet$avprecentagedetection(av_detection_float);
                } else {
                    threat.realmSet$avprecentagedetection(30.0f);
                }
            } else {
                threat.realmSet$avprecentagedetection(30.0f);
            }
        }

        // Each element with both ssid and bssid adds one (ssid, bssid) pair; elements lacking
        // either key are skipped. getJSONObject throws if an element is not an object.
        if (threatObject.has("wifi")) {
            JSONArray jsonArray = threatObject.optJSONArray("wifi");
            if (jsonArray != null && jsonArray.length() >= 1) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has("ssid") && jsonObject.has("bssid")) {
                            String ssid = jsonObject.getString("ssid");
                            String bssid = jsonObject.getString("bssid");
                            if (ssid != null && bssid != null) {
                                threat.addWiFiData(new Pair<>(ssid, bssid));
                            }
                        }
                    }
                }
            }
        }

        // VPN uses the usual "only 1 means on" rule, and the two blacklist strings are stored raw,
        // or null when absent.
        threat.realmSet$vpn(threatObject.optInt("vpn", 0) == 1);
        threat.realmSet$blacklistedPublishers(threatObject.optString("blacklisted_publishers", null));
        threat.realmSet$blacklistedPackages(threatObject.optString("blacklisted_bundleids", null));
        return threat;
    }

    /**
     * Accepts an optional sign, optional digits, an optional point and at least one digit.
     * Examples: "12", "-3.5" and ".5" pass, while "5." and "1e3" fail and so lead to the 30
     * fallback.
     */
    private static boolean isNumeric(final String str) {
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Reports whether detection is switched on for an event type, using the enabled flag of the
     * matching threat in the cached Policy. The first call creates the singleton and so reads
     * Realm. Each listed case reads its threat directly, so that threat must be set on the Policy.
     */
    public static boolean detectThreat(EventType eventType) {

        switch (eventType) {
            case NETWORK_MITM:
                return getInstance().getPolicy().getMitm().enabled;
            case ARP_SPOOFING:
                return getInstance().getPolicy().getArpSpoofing().enabled;
            case UNSECURE_WIFI:
                return getInstance().getPolicy().getUnsecureWiFi().enabled;
            case ICMP_REDIRECT:
                return getInstance().getPolicy().getIcmpRedirect().enabled;
            case NETWORK_SSL_STRIPPING:
                return getInstance().getPolicy().getSslStip().enabled;
            case NETWORK_CONTENT_MANIPULATION:
                return getInstance().getPolicy().getContentManipulation().enabled;
            case APP_REPACKAGED:
                return getInstance().getPolicy().getRepackagedApp().enabled;
            case ROOT:
                return getInstance().getPolicy().getRoot().enabled;
            case PINEAPPLE_WIFI:
                return getInstance().getPolicy().getPineapple().enabled;
            case MALWARE:
                return getInstance().getPolicy().getMaliciousApp().enabled;
            case MALICIOUS_IP:
                return getInstance().getPolicy().getMaliciousIP().enabled;
            case CAPTIVE_PORTAL:
                return getInstance().getPolicy().getCaptivePortal().enabled;
            case WIFI_CONNECTION:
                return getInstance().getPolicy().getWifiConnections().enabled;
            case UNKNOWN_SOURCE_INSTALLATION:
                return getInstance().getPolicy().getUnknownSource().enabled;
            case USB_DEBUGGING_ENABLED:
                return getInstance().getPolicy().getUsbDebuggable().enabled;
            case DEV_MODE_ENABLED:
                return getInstance().getPolicy().getDevModeEnabled().enabled;
            case FAKE_SSL_CERTIFICATES:
                return getInstance().getPolicy().getFakeSSLCertificates().enabled;
            case THIRD_PARTY_STORES:
                return getInstance().getPolicy().getThirdPartyStores().enabled;

            case DEVICE_ADMIN_LIST:
                return getInstance().getPolicy().getDeviceAdmins().enabled;
            case DEVICE_ENCRYPTED:
                return getInstance().getPolicy().getDeviceEncrypted().enabled;
            case SCREEN_PASS_CODE_NOT_PRESENT:
                return getInstance().getPolicy().getScreenPasscode().enabled;
            case ROUGE_WIFI:
                return getInstance().getPolicy().getRougeWiFi().enabled;
            case OUT_OF_DATE_OS:
                return getInstance().getPolicy().getOutdatedOS().enabled;
            case PORT_SCANNING:
                return getInstance().getPolicy().getPortScanning().enabled;
            case STAGE_FRIGHT:
                return getInstance().getPolicy().getStageFright().enabled;
            case APP_BLACK_LIST:
                return getInstance().getPolicy().getAppBlacklist().enabled;
            case EXCESSIVE_PERMISSION:
                return getInstance().getPolicy().getExcessivePermission().enabled;
            case SE_LINUX_SECURITY:
                return getInstance().getPolicy().getSeLinuxSecurity().enabled;
            case LEAKY_APP:
                return getInstance().getPolicy().getLeakyApp().enabled;
            case DEVICE_ACCESSIBILITY_OPTION:
                // The accessibility-option case alone checks for a null threat and answers false
                // in that case.
                return getInstance().getPolicy().getAppsWithAccessibilityOption()!=null?getInstance().getPolicy().getAppsWithAccessibilityOption().enabled:false;
            default:
                // Event types not listed here are always reported as enabled.
                return true;

        }
    }

    /**
     * Reports whether the user may suppress a risk of this type, using the override flag of the
     * matching threat, which comes from the server's "override" value of 1.
     */
    public static boolean isRiskAllowedToBeSuppressed(EventType eventType)
    {
        switch (eventType) {
            case NETWORK_MITM:
                return getInstance().getPolicy().getMitm().override;
            case UNSECURE_WIFI:
                return getInstance().getPolicy().getUnsecureWiFi().override;
            case ARP_SPOOFING:
                return getInstance().getPolicy().getArpSpoofing().override;
            case ICMP_REDIRECT:
                return getInstance().getPolicy().getIcmpRedirect().override;
            case NETWORK_SSL_STRIPPING:
                return getInstance().getPolicy().getSslStip().override;
            case NETWORK_CONTENT_MANIPULATION:
                return getInstance().getPolicy().getContentManipulation().override;
            case APP_REPACKAGED:
                return getInstance().getPolicy().getRepackagedApp().override;
            case ROOT:
                return getInstance().getPolicy().getRoot().override;
            case PINEAPPLE_WIFI:
                return getInstance().getPolicy().getPineapple().override;
            case MALWARE:
                return getInstance().getPolicy().getMaliciousApp().override;
            case MALICIOUS_IP:
                return getInstance().getPolicy().getMaliciousIP().override;
            case CAPTIVE_PORTAL:
                return getInstance().getPolicy().getCaptivePortal().override;
            case WIFI_CONNECTION:
                return getInstance().getPolicy().getWifiConnections().override;
            case UNKNOWN_SOURCE_INSTALLATION:
                return getInstance().getPolicy().getUnknownSource().override;
            case USB_DEBUGGING_ENABLED:
                return getInstance().getPolicy().getUsbDebuggable().override;
            case DEV_MODE_ENABLED:
                return getInstance().getPolicy().getDevModeEnabled().override;
            case FAKE_SSL_CERTIFICATES:
                return getInstance().getPolicy().getFakeSSLCertificates().override;
            case THIRD_PARTY_STORES:
                return getInstance().getPolicy().getThirdPartyStores().override;

            case DEVICE_ADMIN_LIST:
                return getInstance().getPolicy().getDeviceAdmins().override;
            case DEVICE_ENCRYPTED:
                return getInstance().getPolicy().getDeviceEncrypted().override;
            case SCREEN_PASS_CODE_NOT_PRESENT:
                return getInstance().getPolicy().getScreenPasscode().override;
            case ROUGE_WIFI:
                return getInstance().getPolicy().getRougeWiFi().override;
            case OUT_OF_DATE_OS:
                return getInstance().getPolicy().getOutdatedOS().override;
            case PORT_SCANNING:
                return getInstance().getPolicy().getPortScanning().override;
            case STAGE_FRIGHT:
                return getInstance().getPolicy().getStageFright().override;
            case APP_BLACK_LIST:
                return getInstance().getPolicy().getAppBlacklist().override;
            case EXCESSIVE_PERMISSION:
                return getInstance().getPolicy().getExcessivePermission().override;
            case SE_LINUX_SECURITY:
                return getInstance().getPolicy().getSeLinuxSecurity().override;
            case LEAKY_APP:
                return getInstance().getPolicy().getLeakyApp().override;
            case DEVICE_ACCESSIBILITY_OPTION:
                return getInstance().getPolicy().getAppsWithAccessibilityOption().override;
            default:
                // Unlisted event types can never be suppressed, even though detectThreat reports
                // them as enabled.
                return false;

        }
    }

}
