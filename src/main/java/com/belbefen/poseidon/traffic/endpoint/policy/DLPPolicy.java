/*
 * Holds the data-loss-prevention settings in two forms. Gson fills and prints the object through
 * the @SerializedName keys. The Parcelable methods flatten it field by field so it can cross an
 * Intent or Bundle. writeToParcel and CREATOR.createFromParcel must walk the fields in the same
 * sequence. The flags become ints, the string arrays and profiles use Parcel's array helpers, and
 * the rule travels as its enum position.
 */
package com.belbefen.poseidon.traffic.endpoint.policy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The DLP part of the device policy: whether traffic, headers and bodies are sent, the DNS servers,
 * the malicious IPs, and the netflow rule with its profiles. It travels to DLPActivity as a parcelable
 * extra and is cached in Realm as DBDLPPolicy.
 */
public class DLPPolicy implements Parcelable {

    @SerializedName("send_traffic")
    private boolean sendTraffic;

    @SerializedName("send_header")
    private boolean sendHeader;

    @SerializedName("send_body")
    private boolean sendBody;

    @SerializedName("dns")
    private String[] dns;

    @SerializedName("malicious_ips")
    private String[] maliciousIps;

    /**
     * Kept as a VPNPolicy.Rule enum value; in a parcel it is reduced to its ordinal, so both ends
     * need the same constant order.
     */
    @SerializedName("netflow_rule")
    private VPNPolicy.Rule netFlowRule;

    @SerializedName("profiles")
    private Profile[] profiles;

    public DLPPolicy() {

    }

    public boolean isSendTraffic() { return sendTraffic; }
    public void setSendTraffic(boolean sendTraffic) { this.sendTraffic = sendTraffic; }

    public boolean isSendHeader() { return sendHeader; }
    public void setSendHeader(boolean sendHeader) { this.sendHeader = sendHeader; }

    public boolean isSendBody() { return sendBody; }
    public void setSendBody(boolean sendBody) { this.sendBody = sendBody; }

    public String[] getDns() { return dns; }
    public void setDns(String[] dns) { this.dns = dns; }

    public String[] getMaliciousIps() { return maliciousIps; }
    public void setMaliciousIps(String[] maliciousIps) { this.maliciousIps = maliciousIps; }

    public VPNPolicy.Rule getNetFlowRule() { return netFlowRule; }
    public void setNetFlowRule(VPNPolicy.Rule netFlowRule) { this.netFlowRule = netFlowRule; }

    public Profile[] getProfiles() { return profiles; }
    public void setProfiles(Profile[] profiles) { this.profiles = profiles; }

    /**
     * The JSON form, as it is logged.
     */
    @Override
    public String toString() {
        // A new Gson is built on each call; by Gson's default, null fields are left out of the
        // text.
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this order. A null rule is written as -1.
        dest.writeInt(sendTraffic ? 1 : 0);
        dest.writeInt(sendHeader ? 1 : 0);
        dest.writeInt(sendBody ? 1 : 0);
        dest.writeStringArray(dns);
        dest.writeStringArray(maliciousIps);
        // ordinal() is the constant's position, 0 for the first; -1 can never be a real ordinal,
        // so it is free to mark null.
        dest.writeInt(netFlowRule == null ? -1 : netFlowRule.ordinal());
        // Each Profile writes itself through its own writeToParcel; a null array is recorded so
        // createTypedArray gives null back.
        dest.writeTypedArray(profiles, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DLPPolicy> CREATOR = new Parcelable.Creator<DLPPolicy>() {

        @Override
        public DLPPolicy[] newArray(int size) {
            return new DLPPolicy[size];
        }

        @Override
        public DLPPolicy createFromParcel(Parcel source) {
            DLPPolicy dlpPolicy = new DLPPolicy();
            // Only 1 means true, matching the 1/0 written above.
            dlpPolicy.setSendTraffic(source.readInt() == 1);
            dlpPolicy.setSendHeader(source.readInt() == 1);
            dlpPolicy.setSendBody(source.readInt() == 1);
            dlpPolicy.setDns(source.createStringArray());
            dlpPolicy.setMaliciousIps(source.createStringArray());
            int rule = source.readInt();
            // values()[rule] turns the position back into the constant, e.g. 1 becomes the second
            // Rule; an index past the last constant throws ArrayIndexOutOfBoundsException.
            dlpPolicy.setNetFlowRule(rule < 0 ? null : VPNPolicy.Rule.values()[rule]);
            dlpPolicy.setProfiles(source.createTypedArray(Profile.CREATOR));
            return dlpPolicy;
        }
    };
}
