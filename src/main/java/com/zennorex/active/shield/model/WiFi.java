package com.zennorex.active.shield.model;

/**
 * A Wi-Fi network found by a scan, as the nearby-networks list shows it.
 */
public class WiFi {
    private String ssid;
    private String macAddress;
    private boolean open;

    public WiFi(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
