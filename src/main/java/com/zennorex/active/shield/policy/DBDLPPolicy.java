/*
 * Realm model for a DLP policy keyed by id. It holds DNS and malicious IP lists, flags for sending
 * traffic, headers and bodies, a netflow rule number and a list of profiles.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBDLPPolicy extends RealmObject {

    /**
     * Primary key, so two policies with the same id cannot be stored side by side.
     */
    @PrimaryKey
    private String id;

    /**
     * The list fields stay null until they are set or, for profiles, until addProfile runs, so
     * callers must check before iterating.
     */
    private RealmList<DBIP> dns;
    private RealmList<DBIP> maliciousIps;

    private boolean sendTraffic;
    private boolean sendHeader;
    private boolean sendBody;

    private int netFlowRule;

    private RealmList<DBDLPProfile> profiles;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<DBIP> getDns() {
        return dns;
    }

    public void setDns(RealmList<DBIP> dns) {
        this.dns = dns;
    }

    public RealmList<DBIP> getMaliciousIps() {
        return maliciousIps;
    }

    public void setMaliciousIps(RealmList<DBIP> maliciousIps) {
        this.maliciousIps = maliciousIps;
    }

    public boolean isSendTraffic() {
        return sendTraffic;
    }

    public void setSendTraffic(boolean sendTraffic) {
        this.sendTraffic = sendTraffic;
    }

    public boolean isSendHeader() {
        return sendHeader;
    }

    public void setSendHeader(boolean sendHeader) {
        this.sendHeader = sendHeader;
    }

    public boolean isSendBody() {
        return sendBody;
    }

    public void setSendBody(boolean sendBody) {
        this.sendBody = sendBody;
    }

    public int getNetFlowRule() {
        return netFlowRule;
    }

    public void setNetFlowRule(int netFlowRule) {
        this.netFlowRule = netFlowRule;
    }

    public RealmList<DBDLPProfile> getProfiles() {
        return profiles;
    }

    /**
     * Creates the profile list on first use, so adding works on a new object whose list is still
     * null.
     */
    public void addProfile(DBDLPProfile profile){
        if(getProfiles() == null) {
            profiles = new RealmList<DBDLPProfile>();
        }
        getProfiles().add(profile);
    }

    /**
     * Does nothing when no list exists; otherwise it empties the list and keeps the same list
     * instance.
     */
    public void clearProfiles() {
        if(getProfiles() != null) {
            getProfiles().clear();
        }
    }
}
