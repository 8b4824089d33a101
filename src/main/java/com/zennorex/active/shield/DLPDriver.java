/*
 * Fetches the DLP policy for a company, user and device from a NetFlowFeed and saves it into Realm
 * as a single DBDLPPolicy row. It then reads that row back and hands it to DLPActivity.TakeAction.
 * Because it reads back after saving, the last stored policy is still applied when the fetch fails
 * or returns null. SaveDBDLPPolicy and GetDLPPolicy convert field by field between the network
 * DLPPolicy, Profile and rule objects and their Realm counterparts. They always use the fixed id
 * "1", so each save replaces the previous one.
 */
package com.zennorex.active.shield;

import android.content.Context;

import com.zennorex.active.shield.dlp.DLPActivity;
import com.zennorex.active.shield.policy.DBCountry;
import com.zennorex.active.shield.policy.DBDLPPolicy;
import com.zennorex.active.shield.policy.DBDLPProfile;
import com.zennorex.active.shield.policy.DBDomain;
import com.zennorex.active.shield.policy.DBIP;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.belbefen.poseidon.traffic.endpoint.GeoIPResolver;
import com.belbefen.poseidon.traffic.endpoint.policy.DLPPolicy;
import com.belbefen.poseidon.traffic.endpoint.policy.NetFlowFeed;
import com.belbefen.poseidon.traffic.endpoint.policy.Profile;
import com.belbefen.poseidon.traffic.endpoint.policy.VPNPolicy;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;

import org.json.JSONException;

public class DLPDriver {
    /**
     * Name of the geo database file handed to GeoIPResolver.
     */
    private static final String IP_GEO_DB_FILE = "ip_geo.db";
    /**
     * The only id ever used, so the table holds at most one policy row.
     */
    private static final String DEFAULT_ID = "1";

    public static void Start(Context context, String companyID) {
        // Logs the second element of a country lookup for a fixed value against the geo database;
        // the result is not used further.
        KLog.d(GeoIPResolver.getInstance(context, null, IP_GEO_DB_FILE).getCountry(390033940L).second);

        KLog.d("fetching dlp policy ...");
        String userID = CompanyInfo.getUserID(context);
        String deviceID = BetterDevice.GetDeviceUUID(context);
        NetFlowFeed netFlowFeed = new NetFlowFeed(companyID, userID, deviceID);
        DLPPolicy dlpPolicy = null;
        // Fetch and parse errors are logged and swallowed, so the stored policy below is still
        // applied.
        try {
            dlpPolicy = netFlowFeed.fetch();
            if (dlpPolicy != null) {
                KLog.d(dlpPolicy);
                SaveDBDLPPolicy(dlpPolicy);
            }
        } catch (IOException | JSONException e) {
            KLog.e(e);
        }

        // Reads back from Realm whether or not the fetch succeeded; the result is null only when
        // no policy was ever saved.
        dlpPolicy = GetDLPPolicy();
        if (dlpPolicy != null) {
            Policy policy = Shield.getInstance().getPolicy();
            // The first argument is true when either DLP or DNS phishing protection is on in the
            // current policy, otherwise false, with the same DLP policy passed in both cases.
            DLPActivity.TakeAction(context, policy.isDlp() ||  policy.isDnsPhishingProtection(), dlpPolicy);
        }
    }

    /**
     * Converts the network policy into Realm objects in one transaction and upserts it under
     * DEFAULT_ID. The Realm instance is opened and closed within the call.
     */
    public static void SaveDBDLPPolicy(DLPPolicy dlpPolicy) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        DBDLPPolicy dbDLPPolicy = new DBDLPPolicy();
        dbDLPPolicy.setId(DEFAULT_ID);
        dbDLPPolicy.setSendBody(dlpPolicy.isSendBody());
        dbDLPPolicy.setSendTraffic(dlpPolicy.isSendTraffic());
        dbDLPPolicy.setSendHeader(dlpPolicy.isSendHeader());

        RealmList<DBIP> dbips = new RealmList<>();
        // A null DNS array and an empty one both store an empty list.
        if (dlpPolicy.getDns() != null && dlpPolicy.getDns().length > 0) {
            for (int i = 0; i < dlpPolicy.getDns().length; i++) {
                DBIP dbip = new DBIP();
                dbip.setIp(dlpPolicy.getDns()[i]);
                dbips.add(dbip);
            }
        }
        dbDLPPolicy.setDns(dbips);

        RealmList<DBIP> malIps = new RealmList<>();
        if (dlpPolicy.getMaliciousIps() != null && dlpPolicy.getMaliciousIps().length > 0) {
            for (int i = 0; i < dlpPolicy.getMaliciousIps().length; i++) {
                DBIP dbip = new DBIP();
                dbip.setIp(dlpPolicy.getMaliciousIps()[i]);
                malIps.add(dbip);
            }
        }
        dbDLPPolicy.setMaliciousIps(malIps);

        // A missing rule defaults to ALLOW_ALL, and this also sets it on the caller's object.
        if (dlpPolicy.getNetFlowRule() == null)
            dlpPolicy.setNetFlowRule(VPNPolicy.Rule.ALLOW_ALL);

        // Stored by ordinal, and GetDLPPolicy decodes it with values()[ordinal], so reordering the
        // VPNPolicy.Rule constants would change the meaning of rows already stored.
        dbDLPPolicy.setNetFlowRule(dlpPolicy.getNetFlowRule().ordinal());

        Profile[] profiles = dlpPolicy.getProfiles();
        // Each profile's ip, url and country arrays are iterated with no null check, so they must
        // be non-null; empty arrays are fine.
        if (profiles != null)
            for (Profile profile : profiles) {
                DBDLPProfile dbDLPprofile = new DBDLPProfile();
                dbDLPprofile.setName(profile.getName());

                RealmList<DBIP> dbipList = new RealmList<>();
                for (String ip : profile.getIp()) {
                    DBIP dbip = new DBIP();
                    dbip.setIp(ip);
                    dbipList.add(dbip);
                }
                dbDLPprofile.setIp(dbipList);

                RealmList<DBDomain> dbDomainRealmList = new RealmList<>();
                for (String url : profile.getUrl()) {
                    DBDomain dbDomain = new DBDomain();
                    dbDomain.setDomain(url);
                    dbDomainRealmList.add(dbDomain);
                }
                dbDLPprofile.setUrl(dbDomainRealmList);

                RealmList<DBCountry> dbCountryRealmList = new RealmList<>();
                for (String code : profile.getCountry()) {
                    DBCountry dbCountry = new DBCountry();
                    dbCountry.setShortCode(code);
                    dbCountryRealmList.add(dbCountry);
                }
                dbDLPprofile.setCountry(dbCountryRealmList);
                dbDLPPolicy.addProfile(dbDLPprofile);
            }

        // copyToRealmOrUpdate replaces the existing row with the same id instead of adding a
        // second one.
        realm.copyToRealmOrUpdate(dbDLPPolicy);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Rebuilds a plain DLPPolicy from the stored row, or returns null if none exists. Every value
     * is copied out before the Realm is closed, because managed objects cannot be read after
     * close.
     */
    public static DLPPolicy GetDLPPolicy() {
        DLPPolicy dlpPolicy = null;
        Realm realm = Realm.getDefaultInstance();
        DBDLPPolicy dlpPolicyDB = realm.where(DBDLPPolicy.class).equalTo("id", DEFAULT_ID).findFirst();

        if (dlpPolicyDB != null) {
            dlpPolicy = new DLPPolicy();
            dlpPolicy.setSendTraffic(dlpPolicyDB.isSendTraffic());
            dlpPolicy.setSendBody(dlpPolicyDB.isSendBody());
            dlpPolicy.setSendHeader(dlpPolicyDB.isSendHeader());

            RealmList<DBIP> dbips = dlpPolicyDB.getDns();
            String[] dnsIps = null;
            // An empty stored list comes back as a null array, so saving an empty array
            // round-trips to null.
            if (dbips != null && dbips.size() > 0) {
                dnsIps = new String[dbips.size()];
                for (int i = 0; i < dbips.size(); i++) {
                    dnsIps[i] = dbips.get(i).getIp();
                }
            }
            dlpPolicy.setDns(dnsIps);

            RealmList<DBIP> malIps = dlpPolicyDB.getMaliciousIps();
            String[] maliciousIps = null;
            if (malIps != null && malIps.size() > 0) {
                maliciousIps = new String[malIps.size()];
                for (int i = 0; i < malIps.size(); i++) {
                    maliciousIps[i] = malIps.get(i).getIp();
                }
            }
            dlpPolicy.setMaliciousIps(maliciousIps);

            // Decodes the ordinal written by SaveDBDLPPolicy; for example, 0 maps to the first
            // Rule constant.
            dlpPolicy.setNetFlowRule(VPNPolicy.Rule.values()[dlpPolicyDB.getNetFlowRule()]);

            RealmList<DBDLPProfile> dbdlpProfiles = dlpPolicyDB.getProfiles();
            // With no stored profiles, setProfiles is not called and the profiles keep DLPPolicy's
            // own default.
            if (dbdlpProfiles != null && dbdlpProfiles.size() > 0) {
                Profile[] profiles = new Profile[dbdlpProfiles.size()];
                for (int i = 0; i < dbdlpProfiles.size(); i++) {
                    Profile profile = new Profile();
                    profile.setName(dbdlpProfiles.get(i).getName());
                    RealmList<DBIP> dnss = dbdlpProfiles.get(i).getIp();
                    // Arrays are sized from the stored list, so an empty list gives a zero-length
                    // array, not null.
                    String[] ips = new String[dbdlpProfiles.get(i).getIp().size()];
                    for (int j = 0; j < dnss.size(); j++) {
                        ips[j] = dnss.get(j).getIp();
                    }
                    profile.setIp(ips);

                    RealmList<DBDomain> domains = dbdlpProfiles.get(i).getUrl();
                    String[] urls = new String[dbdlpProfiles.get(i).getUrl().size()];
                    for (int j = 0; j < domains.size(); j++) {
                        urls[j] = domains.get(j).getDomain();
                    }
                    profile.setUrl(urls);

                    RealmList<DBCountry> countries = dbdlpProfiles.get(i).getCountry();
                    String[] countrySet = new String[dbdlpProfiles.get(i).getCountry().size()];
                    for (int j = 0; j < countries.size(); j++) {
                        countrySet[j] = countries.get(j).getShortCode();
                    }
                    profile.setCountry(countrySet);

                    profiles[i] = profile;
                }
                dlpPolicy.setProfiles(profiles);
            }
        }
        realm.close();
        return dlpPolicy;
    }
}
