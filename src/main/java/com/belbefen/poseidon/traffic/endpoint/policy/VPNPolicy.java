/*
 * Holds the settings a VPN traffic filter runs with: identity values, traffic rule, SSL-decryption
 * bypass lists, DNS settings, blocked apps and URLs, and netflow Profiles. Instances move in two
 * ways: serialize and create convert them to and from JSON through Gson using the @SerializedName
 * keys, and writeToParcel with CREATOR.createFromParcel pass them through an Android Parcel. The
 * Parcel form carries no field names, so the two Parcel methods must write and read the same
 * fields in the same order and types; a new field has to be added at the same position in both.
 * Field initializers supply defaults for objects built empty and for keys that the JSON omits.
 */
package com.belbefen.poseidon.traffic.endpoint.policy;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VPNPolicy implements Parcelable {

    @SerializedName("allowed_to_send_traffic")
    private boolean allowedToSendTraffic;

    @SerializedName("blocked_ips_file")
    private String blockedIpsFile;
    @SerializedName("debug_level")
    private DebugLevel mDebugLevel;

    @SerializedName("decrypt_ssl_traffic")
    private boolean decryptSSLTraffic = false;

    @SerializedName("inline_certificate_check")
    private boolean inlineCertificateCheck = false;

    /**
     * Defaults to ALLOW_ALL. Gson maps enums by constant name, so the JSON holds "ALLOW_ALL" and
     * not the lowercase text that toString returns.
     */
    @SerializedName("traffic_rule")
    private Rule mTrafficRule = Rule.ALLOW_ALL;

    /**
     * Defaults to true, so JSON without this key leaves isSendTrafficImmediately reporting true.
     */
    @SerializedName("send_traffic_immediately")
    private boolean sendTrafficImmediately = true;

    /**
     * Starts at -1 unless JSON or the setter supplies a value; it is the last value written to the
     * Parcel.
     */
    @SerializedName("send_traffic_timeout")
    private long sendTrafficTimeout = -1;
    @SerializedName("ip_v6_enabled")
    private boolean ipV6Enabled = false;
    @SerializedName("netflow_mode")
    private boolean netflowMode = false;

    private String[] blockedURLS;

    @SerializedName("bypass_decryption_domains")
    private String[] byPassSSLDecryptionForDomains;

    @SerializedName("dns_entries")
    private String[] dnsEntries;

    @SerializedName("bypass_ssl_decryption_uids")
    private int[] byPassSSLDecryptionForUIDS;

    /**
     * Each pair is a uid and an app string; in the Parcel they travel as two parallel arrays of
     * equal length.
     */
    private ArrayList<Pair<Integer, String>> blockedUids = new ArrayList<>();
    @SerializedName("traffic_endpoint_url")
    private String mTrafficEndpointUrl;
    @SerializedName("device_id")
    private String mDeviceId;
    @SerializedName("user_id")
    private String mUserId;
    @SerializedName("account")
    private String mAccount;
    @SerializedName("imei")
    private String imei;
    @SerializedName("serial_number")
    private String simSerialNumber;
    @SerializedName("dns_id")
    private String dnsId;
    @SerializedName("dns_organization_id")
    private String dnsOrganizationId;

    @SerializedName("secure_dns_address")
    private String mSecureDNSAddress;

    @SerializedName("label")
    private String label;

    @SerializedName("profiles")
    private Profile[] mProfiles;

    public boolean isAllowedToSendTraffic() {
        return allowedToSendTraffic;
    }
    public void setAllowedToSendTraffic(boolean allowed) {
        allowedToSendTraffic = allowed;
    }

    public String getBlockedIpsFile() {
        return blockedIpsFile;
    }
    public void setBlockedIpsFile(String blockedIpsFile) {
        this.blockedIpsFile = blockedIpsFile;
    }

    public DebugLevel getDebugLevel() {
        return mDebugLevel;
    }
    public void setDebugLevel (DebugLevel debugLevel) {
        mDebugLevel = debugLevel;
    }

    public boolean isDecryptSSLTraffic() {
        return decryptSSLTraffic;
    }
    public void setDecryptSSLTraffic(boolean decryptSSLTraffic) {
        this.decryptSSLTraffic = decryptSSLTraffic;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Array getters return the stored array itself, so changes a caller makes to it change this
     * policy.
     */
    public String[] getBlockedURLS() {
        return blockedURLS;
    }
    public void setBlockedURLS(String[] blockedURLS) {
        this.blockedURLS = blockedURLS;
    }

    /**
     * Returns the live list. addBlockedApp appends without checking for duplicates, so a pair
     * added twice is also parcelled twice.
     */
    public ArrayList<Pair<Integer, String>> getBlockedApps() {return blockedUids;}
    public void addBlockedApp (Pair<Integer, String> uid) {
        blockedUids.add(uid);
    }

    public String[] getDnsEntries() {
        return dnsEntries;
    }
    public void setDnsEntries(String[] dnsEntries) {
        this.dnsEntries = dnsEntries;
    }

    public int[] getByPassSSLDecryptionForUIDS() {
        return byPassSSLDecryptionForUIDS;
    }
    public void setByPassSSLDecryptionForUIDS(int[] byPassUIDS) {
        byPassSSLDecryptionForUIDS = byPassUIDS;
    }

    public String[] getByPassSSLDecryptionForDomains() {
        return byPassSSLDecryptionForDomains;
    }
    public void setByPassSSLDecryptionForDomains(String[] domains) {
        byPassSSLDecryptionForDomains = domains;
    }

    public String getTrafficEndpointUrl() {
        return mTrafficEndpointUrl;
    }
    public void setTrafficEndpointUrl (String endpoint) {mTrafficEndpointUrl = endpoint;}

    public String getDeviceId() {
        return mDeviceId;
    }
    public void setDeviceId (String deviceId) {
        mDeviceId = deviceId;}

    public String getUserId() {return mUserId;}
    public void setUserId (String userId) {mUserId = userId;}

    public String getAccount() {return mAccount;}
    public void setAccount (String organizationId) {mAccount = organizationId;}

    public boolean isSendTrafficImmediately() {
        return sendTrafficImmediately;
    }
    public void setSendTrafficImmediately (boolean value) {
        sendTrafficImmediately = value;
    }

    public VPNPolicy () {

    }

    /**
     * text is what toString returns, and NetFlowFeed uses it as its default rule string. The
     * Parcel stores the ordinal, so inserting or reordering constants changes which rule a stored
     * number means.
     */
    public enum Rule {
        ALLOW_ALL("allow_all"),
        DENY_ALL("deny_all");

        private final String text;
        Rule (String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public String getImei () {return imei;}
    public void setImei (String imei) {this.imei = imei;}

    public String getSimSerialNumber () {return simSerialNumber;}
    public void setSimSerialNumber (String simSerialNumber) {this.simSerialNumber = simSerialNumber;}

    /**
     * Sets both DNS identifiers together; createFromParcel reads them back in this argument order.
     */
    public void setDNSIdentifiers (String dnsId, String dnsOrgId) {
        this.dnsId = dnsId;
        this.dnsOrganizationId = dnsOrgId;
    }

    public String getDnsId () { return dnsId; }

    public String getDnsOrganizationId () { return dnsOrganizationId; }
    public String getSecureDNSAddress() {
        return mSecureDNSAddress;
    }
    public void setSecureDNSAddress(String secureDNSAddress) {
        mSecureDNSAddress = secureDNSAddress;
    }
    public boolean isIpV6Enabled() { return ipV6Enabled; }
    public void setIpV6Enabled(boolean ipV6Enabled) { this.ipV6Enabled = ipV6Enabled; }

    public Rule getTrafficRule() { return mTrafficRule; }
    public void setTrafficRule(Rule trafficRule) { mTrafficRule = trafficRule; }

    public Profile[] getProfiles() { return mProfiles; }
    public void setProfiles(Profile[] profiles) { this.mProfiles = profiles; }

    public long getSendTrafficTimeout() { return sendTrafficTimeout;}
    public void setSendTrafficTimeout (long durationInMilliSeconds) {sendTrafficTimeout = durationInMilliSeconds;}

    public boolean isInlineCertificateCheck() {
        return inlineCertificateCheck;
    }
    public void setInlineCertificateCheck(boolean inlineCertificateCheck) {
        this.inlineCertificateCheck = inlineCertificateCheck;
    }

    public boolean isNetflowMode() { return netflowMode; }
    public void setNetflowMode(boolean netflowMode) { this.netflowMode = netflowMode; }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Gson calls the no-argument constructor, so defaults such as ALLOW_ALL and
     * sendTrafficImmediately true survive for keys missing from the JSON. Null input gives null,
     * and malformed JSON throws JsonSyntaxException.
     */
    public static VPNPolicy create (String serializedPolicy) {
        Gson gson = new Gson();
        return gson.fromJson(serializedPolicy, VPNPolicy.class);
    }

    /*
 * Parcel interface declaration
 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: seven strings, the rule ordinal, the two blocked-app arrays, three DNS and
        // bypass arrays, six booleans, the debug level, four strings, the profiles, the blocked
        // URLs and the timeout. createFromParcel reads in this exact order.
        dest.writeString(mAccount);
        dest.writeString(mUserId);
        dest.writeString(mDeviceId);
        dest.writeString(label);
        dest.writeString(mTrafficEndpointUrl);
        dest.writeString(mSecureDNSAddress);
        dest.writeString(blockedIpsFile);
        // mTrafficRule must be non-null here because its ordinal is written; ALLOW_ALL is 0 and
        // DENY_ALL is 1.
        dest.writeInt(mTrafficRule.ordinal());

        // The pairs are split into a uid array and a string array of the same length, so (1001,
        // "a"), (1002, "b") becomes [1001, 1002] and ["a", "b"]. Each pair's uid must be non-null,
        // since it is unboxed into an int.
        int[] blockedUidsArray = new int[blockedUids.size()];
        String[] blockedAppsArray = new String[blockedUids.size()];
        for (int i = 0; i < blockedUids.size(); i++) {
            blockedUidsArray[i] = blockedUids.get(i).first;
            blockedAppsArray[i] = blockedUids.get(i).second;
        }
        dest.writeIntArray(blockedUidsArray);
        dest.writeStringArray(blockedAppsArray);
        // Null arrays are allowed: Parcel writes a -1 length, and createStringArray or
        // createIntArray returns null on the read side.
        dest.writeStringArray(dnsEntries);
        dest.writeIntArray(byPassSSLDecryptionForUIDS);
        dest.writeStringArray(byPassSSLDecryptionForDomains);
        // Each boolean is written as 1 or 0 in a fixed order; the reader treats any value other
        // than 1 as false.
        if (allowedToSendTraffic) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (decryptSSLTraffic) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (sendTrafficImmediately) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (ipV6Enabled) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (inlineCertificateCheck) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (netflowMode) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        // A null mDebugLevel is written as -1 and read back as null.
        dest.writeInt(mDebugLevel == null ? -1 : mDebugLevel.ordinal());
        dest.writeString(imei);
        dest.writeString(simSerialNumber);
        dest.writeString(dnsId);
        dest.writeString(dnsOrganizationId);
        // A count is written before the typed array so the reader can size it. A null array and an
        // empty array both write 0, and both come back as null.
        if (mProfiles != null && mProfiles.length > 0) {
            dest.writeInt(mProfiles.length);
            dest.writeTypedArray(mProfiles, flags);
        } else {
            dest.writeInt(0);
        }
        // Blocked URLs follow the profiles and come before the timeout.
        dest.writeStringArray(blockedURLS);
        dest.writeLong(sendTrafficTimeout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild VPNPolicy objects from a Parcel; newArray
     * only allocates the array.
     */
    public static final Parcelable.Creator<VPNPolicy> CREATOR
            = new Parcelable.Creator<VPNPolicy>() {

        @Override
        public VPNPolicy[] newArray(int size) {
            return new VPNPolicy[size];
        }

        @Override
        public VPNPolicy createFromParcel(Parcel source) {
            // Rebuilds the policy through its setters, reading values in the same order
            // writeToParcel wrote them.
            VPNPolicy vpnPolicy = new VPNPolicy();
            vpnPolicy.setAccount(source.readString());
            vpnPolicy.setUserId(source.readString());
            vpnPolicy.setDeviceId(source.readString());
            vpnPolicy.setLabel(source.readString());
            vpnPolicy.setTrafficEndpointUrl(source.readString());
            vpnPolicy.setSecureDNSAddress(source.readString());
            vpnPolicy.setBlockedIpsFile(source.readString());
            // Indexes Rule.values() by the stored ordinal, so the number must be one that
            // writeToParcel wrote.
            vpnPolicy.setTrafficRule(Rule.values()[source.readInt()]);

            int[] blockedUidArray = source.createIntArray();
            String[] blockedAppsArray = source.createStringArray();

            // Relies on both arrays having the same length, which writeToParcel ensures by filling
            // them from one list.
            for (int i = 0; i < blockedUidArray.length; i++) {
                vpnPolicy.addBlockedApp(new Pair<> (blockedUidArray[i], blockedAppsArray[i]));
            }
            vpnPolicy.setDnsEntries(source.createStringArray());
            vpnPolicy.setByPassSSLDecryptionForUIDS(source.createIntArray());
            vpnPolicy.setByPassSSLDecryptionForDomains(source.createStringArray());
            if (source.readInt() == 1) {
                vpnPolicy.setAllowedToSendTraffic(true);
            } else {
                vpnPolicy.setAllowedToSendTraffic(false);
            }
            if (source.readInt() == 1) {
                vpnPolicy.setDecryptSSLTraffic(true);
            } else {
                vpnPolicy.setDecryptSSLTraffic(false);
            }
            if (source.readInt() == 1) {
                vpnPolicy.setSendTrafficImmediately(true);
            } else {
                vpnPolicy.setSendTrafficImmediately(false);
            }
            if (source.readInt() == 1) {
                vpnPolicy.setIpV6Enabled(true);
            } else {
                vpnPolicy.setIpV6Enabled(false);
            }
            if (source.readInt() == 1) {
                vpnPolicy.setInlineCertificateCheck(true);
            } else {
                vpnPolicy.setInlineCertificateCheck(false);
            }
            if (source.readInt() == 1) {
                vpnPolicy.setNetflowMode(true);
            } else {
                vpnPolicy.setNetflowMode(false);
            }
            int debugLevel = source.readInt();
            // For example, DEBUG_ERROR travels as 2 and is mapped back through values().
            vpnPolicy.setDebugLevel(debugLevel < 0 ? null : DebugLevel.values()[debugLevel]);
            vpnPolicy.setImei(source.readString());
            vpnPolicy.setSimSerialNumber(source.readString());
            // Java evaluates arguments left to right, so the first string read becomes dnsId and
            // the second becomes dnsOrganizationId, matching the write order.
            vpnPolicy.setDNSIdentifiers(source.readString(), source.readString());

            int profileCount = source.readInt();
            // With a zero count no array was written, so nothing is read and mProfiles stays null.
            if (profileCount > 0) {
                Profile[] profiles = new Profile[profileCount];
                source.readTypedArray(profiles, Profile.CREATOR);
                vpnPolicy.setProfiles(profiles);
            }
            vpnPolicy.setBlockedURLS(source.createStringArray());
            // The timeout is the final value in the Parcel.
            vpnPolicy.setSendTrafficTimeout(source.readLong());
            return vpnPolicy;
        }
    };
}
