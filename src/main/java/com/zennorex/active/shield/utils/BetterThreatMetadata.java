/*
 * Plain holder that neither checks nor computes anything. The id is fixed at construction. Every
 * other field starts as null, and the timestamp as 0, until its setter is called.
 */
package com.zennorex.active.shield.utils;

/**
 * The short form of an event that is sent to the server for its verdict: the event id, when it
 * happened and its threat type, plus the network it was seen on where the event has one.
 */
public class BetterThreatMetadata {
    /**
     * Set only by the constructor and the only final field; it has no setter.
     */
    private final String mId;
    /**
     * Stays 0 until setTimestamp is called; its unit is whatever the caller passes.
     */
    private long mTimestamp;
    private String mThreatType;
    /**
     * These five fields and the certificate hash stay null unless set, as for an event without a
     * network.
     */
    private String mSSID;
    private String mBSSID;
    private String mGatewayIpAddress;
    private String mGatewayMacAddress;
    private String mSubnetMask;
    /**
     * Kept as a string exactly as the caller gives it; nothing here computes or validates the
     * hash.
     */
    private String mTlsServerCertificateSha1;

    public BetterThreatMetadata(String eventId) {
        mId = eventId;
    }

    public String getId() {
        return mId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getThreatType() {
        return mThreatType;
    }

    public void setThreatType(String threatType) {
        mThreatType = threatType;
    }

    public String getSSID() {
        return mSSID;
    }

    public void setSSID(String ssid) {
        mSSID = ssid;
    }

    public String getBSSID() {
        return mBSSID;
    }

    public void setBSSID(String bssid) {
        mBSSID = bssid;
    }

    public String getGatewayIpAddress() {
        return mGatewayIpAddress;
    }

    public void setGatewayIpAddress(String gatewayIpAddress) {
        mGatewayIpAddress = gatewayIpAddress;
    }

    public String getGatewayMacAddress() {
        return mGatewayMacAddress;
    }

    public void setGatewayMacAddress(String gatewayMacAddress) {
        mGatewayMacAddress = gatewayMacAddress;
    }

    public String getSubnetMask() {
        return mSubnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        mSubnetMask = subnetMask;
    }

    public String getTlsServerCertificateSha1() {
        return mTlsServerCertificateSha1;
    }

    public void setTlsServerCertificateSha1(String tlsServerCertificateSha1) {
        mTlsServerCertificateSha1 = tlsServerCertificateSha1;
    }
}
