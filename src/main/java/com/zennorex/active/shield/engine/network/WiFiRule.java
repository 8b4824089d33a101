package com.zennorex.active.shield.engine.network;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

/**
 * Class that refers to WiFiRule details.
 */
public class WiFiRule {

    private String[] mBlacklistedSSID;
    private String[] mBlacklistedBSSID;
    private String mWiFiSSID;
    private String mWiFiBSSID;
    private ArrayList<Pair<String, String>> mFakeCorporateWiFiData;
    private BlacklistRule mBlacklistedRule;

    public enum BlacklistRule {
        NONE("any"),
        ONLY_ALLOW("allowed"),
        DISALLOW("disallowed");

        private final String text;

        BlacklistRule(final String text) { this.text = text; }

        @Override public String toString() { return text; }
    }

    /**
     * Constructor. The BSSID is stored lower-cased and without colons.
     *
     * @param ssid
     * @param bssid
     */
    public WiFiRule(String ssid, String bssid) {
        mWiFiSSID = ssid;
        mWiFiBSSID = bssid;

        // Stored lowercase and without colons so that both BSSID checks compare normalised
        // strings.
        if (mWiFiBSSID != null) {
            mWiFiBSSID = mWiFiBSSID.toLowerCase();
            mWiFiBSSID = mWiFiBSSID.replaceAll(":", "");
        }

        mFakeCorporateWiFiData = new ArrayList<>();
    }

    /**
     * Known corporate networks as (ssid, bssid) pairs.
     *
     * @param data
     */
    public void setFakeCorporateWiFiData(ArrayList<Pair<String, String>> data) {
        // Copies the entries, so later changes to the caller's list have no effect here. A null
        // list throws.
        mFakeCorporateWiFiData.clear();
        mFakeCorporateWiFiData.addAll(data);
    }

    /**
     * SSID values to block.
     *
     * @param networks
     */
    public void setBlacklistedSSID(String[] networks) {
        mBlacklistedSSID = networks;
    }

    /**
     * BSSID values to block.
     *
     * @param networks
     */
    public void setBlacklistedBSSID(String[] networks) {
        mBlacklistedBSSID = networks;
    }

    /**
     * get black listed rule
     *
     * @return
     */
    public BlacklistRule getBlacklistedRule() {
        return mBlacklistedRule;
    }

    /**
     * set blacklisted rule
     *
     * @param rule
     */
    public void setBlacklistedRule(BlacklistRule rule) {
        mBlacklistedRule = rule;
    }

    /**
     * Warn user about possible threat.
     *
     * @return - true/false
     */
    public boolean checkThreat() {
        // The SSID check runs first; the BSSID check runs only when the SSID raises no threat.
        return checkSSID() || checkBSSID();
    }

    /**
     * Compare list of bssid for fake corporate wifi
     *
     * @return - true/false
     */
    public boolean isCorporateWiFiFake() {
        // True only when the SSID is listed and none of its BSSIDs match. A match in any entry
        // returns false at once. Example: with pairs (Corp, aa) and (Corp, bb) and current bssid
        // bb, the first pair sets fake, then the second returns false.
        boolean fake = false;
        if (mFakeCorporateWiFiData != null && !mFakeCorporateWiFiData.isEmpty()) {
            for (int i = 0; i < mFakeCorporateWiFiData.size(); i++) {
                // Entries whose name is null throw here; SSID comparison is exact and
                // case-sensitive.
                if (mFakeCorporateWiFiData.get(i).first.equals(mWiFiSSID)) {
                    String value = mFakeCorporateWiFiData.get(i).second;
                    if (!TextUtils.isEmpty(value)) {
                        String[] bssid = (value.contains(",")) ? mFakeCorporateWiFiData.get(i).second.split(",") : new String[]{mFakeCorporateWiFiData.get(i).second};
                        fake = true;
                        for (String bs : bssid) {
                            // Colons are removed and case is lowered like the stored one, but
                            // nothing is trimmed.
                            String val = bs.replace(":", "").toLowerCase();
                            if (val.equals(mWiFiBSSID)) {
                                fake = false;
                                break;
                            }
                        }
                        // a known BSSID for this SSID means the network is genuine
                        if (!fake)
                            return false;
                    } else
                        fake = false;
                }
            }
        }
        return fake;
    }

    /**
     * With a null rule or NONE, nothing is reported. ONLY_ALLOW flags an SSID missing from the
     * list, and DISALLOW flags one in it. When a list is set, the SSID must be non-null.
     */
    private boolean checkSSID() {
        if (mBlacklistedSSID != null && mBlacklistedSSID.length > 0) {
            if (mBlacklistedRule == BlacklistRule.ONLY_ALLOW) {
                boolean allowed = false;
                for (String bs : mBlacklistedSSID) {
                    if (mWiFiSSID.equals(bs)) {
                        allowed = true;
                        break;
                    }
                }
                return !allowed;
            }
            if (mBlacklistedRule == BlacklistRule.DISALLOW) {
                boolean disallowed = false;
                for (String bs : mBlacklistedSSID) {
                    if (mWiFiSSID.equals(bs)) { // contains
                        disallowed = true;
                        break;
                    }
                }
                return disallowed;
            }
        }
        return false;
    }

    /**
     * Entries are normalised like the stored BSSID. A null current BSSID is a threat under
     * ONLY_ALLOW but not under DISALLOW. A null entry is skipped under ONLY_ALLOW but throws under
     * DISALLOW, where an empty entry (a policy with no BSSIDs gives [""]) matches nothing.
     */
    private boolean checkBSSID() {
        if (mBlacklistedBSSID != null && mBlacklistedBSSID.length > 0) {
            if (mBlacklistedRule == BlacklistRule.ONLY_ALLOW) {
                boolean allowed = false;
                for (String ba : mBlacklistedBSSID) {
                    if (ba != null && mWiFiBSSID != null && mWiFiBSSID.equals(ba.toLowerCase().replaceAll(":", "").trim())) {
                        allowed = true;
                        break;
                    }
                }
                return !allowed;
            }
            if (mBlacklistedRule == BlacklistRule.DISALLOW) {
                boolean disallowed = false;
                for (String bsssid : mBlacklistedBSSID) {
                    String bs = bsssid.toLowerCase().replaceAll(":", "").trim();
                    if (!bs.isEmpty() && mWiFiBSSID != null && mWiFiBSSID.equals(bs)) { // contains
                        disallowed = true;
                        break;
                    }
                }
                return disallowed;
            }
        }
        return false;
    }

    /**
     * [(Corp, aa), (Corp, bb)] gives "Corp,aa\nCorp,bb\n". A pair with an empty bssid gives
     * "Corp,\n", which parses back to (Corp, "").
     */
    public static String GetFlatFakeCorporateWiFiData(ArrayList<Pair<String, String>> data) {
        StringBuilder sb = new StringBuilder();

        // one line per pair: name,bssid\n
        for (int i = 0; i < data.size(); i++) {
            sb.append(data.get(i).first);
            sb.append(",").append(data.get(i).second);
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Construct value to data representation
     *
     * @param value - lines of "name,bssid,bssid..."
     * @return - one (name, bssid) pair per bssid, or (name, "") when none is given
     */
    public static ArrayList<Pair<String, String>> GetFakeCorporateWiFiDataFromRawData(String value) {
        final ArrayList<Pair<String, String>> list = new ArrayList<>();

        if (!TextUtils.isEmpty(value)) {
            // split drops the trailing empty strings, so a final newline adds nothing. A blank
            // line in the middle yields ("", "").
            String[] bundles = value.split("\n");
            for (String bundle : bundles) {
                // "Corp,aa,bb" gives (Corp, aa) and (Corp, bb), while "Corp" gives (Corp, ""). No
                // part is trimmed.
                String[] bb = bundle.split(",");
                if (bb.length != 0) {
                    String name = bb[0];
                    boolean entry = true;
                    for (int i = 1; i < bb.length; i++) {
                        entry = false;
                        list.add(new Pair<>(name, bb[i]));
                    }
                    if (entry) {
                        list.add(new Pair<>(name, ""));
                    }
                }
            }
        }

        return list;
    }
}
