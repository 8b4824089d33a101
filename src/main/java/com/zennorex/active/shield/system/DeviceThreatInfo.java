/*
 * Plain holder for a device threat summary: flags and counts per threat area, high-severity
 * counts, a score, a risk level, and the current network's name and type. Callers set each value
 * independently, and no total is derived from the others.
 */
package com.zennorex.active.shield.system;

import com.zennorex.active.shield.model.ActiveShieldRisk;

public class DeviceThreatInfo {
    /**
     * Stays false unless set; networkName stays null until set.
     */
    private boolean wifiNetwork;
    private String networkName;
    private boolean networkThreat;
    private boolean applicationThreat;
    private boolean integrityThreat;
    /**
     * Set only by the constructor and independent of the three per-area totals below, so it need
     * not equal their sum.
     */
    private int totalNumberOfThreats;
    private int totalNumberOfNetworkThreats;
    private int totalNumberOfApplicationThreats;
    private int totalNumberOfDeviceThreats;


    /**
     * High-severity counts for each area, stored separately; nothing here keeps them within the
     * matching per-area totals.
     */
    private int deviceThreatsWithHighSeverityCount;
    private int appThreatsWithHighSeverityCount;
    private int networkThreatsWithHighSeverityCount;
    /**
     * No range is enforced, and the value is 0 until setScore is called.
     */
    private float score;
    private ActiveShieldRisk activeShieldRisk;

    /**
     * The argument becomes totalNumberOfThreats, which has no setter, and overwrites the zero
     * written just above. Risk starts at LOW, while score, wifiNetwork and networkName keep the
     * Java defaults of 0, false and null.
     */
    public DeviceThreatInfo(int numberOfThreats) {
        networkThreat = false;
        applicationThreat = false;
        integrityThreat = false;
        totalNumberOfThreats = 0;
        totalNumberOfNetworkThreats = 0;
        totalNumberOfApplicationThreats = 0;
        totalNumberOfDeviceThreats = 0;
        deviceThreatsWithHighSeverityCount = 0;
        appThreatsWithHighSeverityCount = 0;
        networkThreatsWithHighSeverityCount = 0;
        activeShieldRisk= ActiveShieldRisk.LOW;
        this.totalNumberOfThreats = numberOfThreats;
    }

    public int getTotalNumberOfApplicationThreats() {
        return totalNumberOfApplicationThreats;
    }

    public void setTotalNumberOfApplicationThreats(int totalNumberOfApplicationThreats) {
        this.totalNumberOfApplicationThreats = totalNumberOfApplicationThreats;
    }

    public int getTotalNumberOfNetworkThreats() {
        return totalNumberOfNetworkThreats;
    }

    public void setTotalNumberOfNetworkThreats(int totalNumberOfNetworkThreats) {
        this.totalNumberOfNetworkThreats = totalNumberOfNetworkThreats;
    }

    public int getTotalNumberOfDeviceThreats() {
        return totalNumberOfDeviceThreats;
    }

    public void setTotalNumberOfDeviceThreats(int totalNumberOfDeviceThreats) {
        this.totalNumberOfDeviceThreats = totalNumberOfDeviceThreats;
    }

    public int getDeviceThreatsWithHighSeverityCount() {
        return deviceThreatsWithHighSeverityCount;
    }

    public void setDeviceThreatsWithHighSeverityCount(int deviceThreatsWithHighSeverityCount) {
        this.deviceThreatsWithHighSeverityCount = deviceThreatsWithHighSeverityCount;
    }

    public int getAppThreatsWithHighSeverityCount() {
        return appThreatsWithHighSeverityCount;
    }

    public void setAppThreatsWithHighSeverityCount(int appThreatsWithHighSeverityCount) {
        this.appThreatsWithHighSeverityCount = appThreatsWithHighSeverityCount;
    }

    public int getNetworkThreatsWithHighSeverityCount() {
        return networkThreatsWithHighSeverityCount;
    }

    public void setNetworkThreatsWithHighSeverityCount(int networkThreatsWithHighSeverityCount) {
        this.networkThreatsWithHighSeverityCount = networkThreatsWithHighSeverityCount;
    }

    public boolean hasNetworkThreat() {
        return networkThreat;
    }

    public void setNetworkThreat(boolean networkThreat) {
        this.networkThreat = networkThreat;
    }

    public boolean isApplicationThreat() {
        return applicationThreat;
    }

    public void setApplicationThreat(boolean applicationThreat) {
        this.applicationThreat = applicationThreat;
    }

    public boolean isIntegrityThreat() {
        return integrityThreat;
    }

    public void setIntegrityThreat(boolean integrityThreat) {
        this.integrityThreat = integrityThreat;
    }

    public int getTotalNumberOfThreats() {
        // Returns the constructor argument unchanged; it is never recomputed when the per-area
        // totals are set.
        return totalNumberOfThreats;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public ActiveShieldRisk getActiveShieldRisk() {
        return activeShieldRisk;
    }

    public void setActiveShieldRisk(ActiveShieldRisk activeShieldRisk) {
        this.activeShieldRisk = activeShieldRisk;
    }

    public boolean isWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(boolean wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }
}
