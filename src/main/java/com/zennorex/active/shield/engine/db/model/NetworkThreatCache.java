/*
 * A Realm-persisted record of one detected network threat, holding the attacker's address, MAC and
 * port, the Wi-Fi SSID and BSSID, HTTPS domain and certificate details, severity, type,
 * description and raw response text. Each field has a getter and setter. The certificate issuer
 * and subject lists are created in the constructor and their setters copy elements into those
 * lists. The SHA-1 list is stored by reference instead.
 */
package com.zennorex.active.shield.engine.db.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class NetworkThreatCache extends RealmObject {

    private String arpEntries;
    private String attackerAddress;
    private String attackerMACAddress;
    private int attackerPort;
    private String bssid;
    private String description;
    private long detectionTimestamp;
    /**
     * Each certificate attribute is kept as a list of strings, so one record can hold values for
     * several certificates.
     */
    private RealmList<String> httpsCertIssuer;
    private RealmList<String> httpsCertSHA1;
    private RealmList<String> httpsCertSubject;
    private String httpsDomain;
    private boolean openNetwork;
    private String rawResponse;
    private String severity;
    private String ssid;
    private String type;

    /**
     * Only the issuer and subject lists get an empty list here, so on a fresh instance
     * getHttpsCertSHA1 returns null until setHttpsCertSHA1 is called.
     */
    public NetworkThreatCache() {
        this.httpsCertIssuer = new RealmList<>();
        this.httpsCertSubject = new RealmList<>();
    }

    public String getArpEntries() {
        return arpEntries;
    }

    public void setArpEntries(String arpEntries) {
        this.arpEntries = arpEntries;
    }

    public RealmList<String> getHttpsCertIssuer() {
        return httpsCertIssuer;
    }

    /**
     * Clears and refills the existing list instead of swapping the reference, so callers holding
     * the list from getHttpsCertIssuer see the new contents. Passing that same list back empties
     * it, because clear runs before the copy.
     */
    public void setHttpsCertIssuer(RealmList<String> httpsCertIssuer) {
        this.httpsCertIssuer.clear();
        this.httpsCertIssuer.addAll(httpsCertIssuer);
    }

    public RealmList<String> getHttpsCertSubject() {
        return httpsCertSubject;
    }

    /**
     * Same copy-in behaviour as the issuer setter: the stored list object stays the same. Passing
     * the list returned by the getter leaves it empty.
     */
    public void setHttpsCertSubject(RealmList<String> httpsCertSubject) {
        this.httpsCertSubject.clear();
        this.httpsCertSubject.addAll(httpsCertSubject);
    }

    public String getAttackerAddress() {
        return attackerAddress;
    }

    public void setAttackerAddress(String attackerAddress) {
        this.attackerAddress = attackerAddress;
    }

    public String getAttackerMACAddress() {
        return attackerMACAddress;
    }

    public void setAttackerMACAddress(String attackerMACAddress) {
        this.attackerMACAddress = attackerMACAddress;
    }

    public int getAttackerPort() {
        return attackerPort;
    }

    public void setAttackerPort(int attackerPort) {
        this.attackerPort = attackerPort;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public void setHttpsDomain(String httpsDomain) {
        this.httpsDomain = httpsDomain;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public boolean isOpenNetwork() {
        return openNetwork;
    }

    public void setOpenNetwork(boolean openNetwork) {
        this.openNetwork = openNetwork;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDetectionTimestamp() {
        return detectionTimestamp;
    }

    public void setDetectionTimestamp(long detectionTimestamp) {
        this.detectionTimestamp = detectionTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public RealmList<String> getHttpsCertSHA1() {
        return httpsCertSHA1;
    }

    /**
     * Unlike the issuer and subject setters, this replaces the field with the caller's list, so
     * later changes the caller makes to that list show through this record.
     */
    public void setHttpsCertSHA1(RealmList<String> httpsCertSHA1) {
        this.httpsCertSHA1 = httpsCertSHA1;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
