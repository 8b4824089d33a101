package com.zennorex.active.shield.model;

import android.graphics.Bitmap;

/**
 * One firewall rule: an app rule (type APP, keyed by package name) or an IP rule (type IP, an ip
 * for an app's uid). Rows of the firewall table in FirewallDatabase and of the firewall tabs.
 */
public class Firewall {

    /**
     * Stored by name in the type column and read back with valueOf, so renaming a constant
     * orphans the stored rows.
     */
    public enum Type {
        APP, IP
    }

    private Type type;
    private String appPackageName;
    private int appUid;
    private String ip;
    private String country;
    private boolean status;
    private boolean fromThreat;
    private String appName;
    private Bitmap appIcon;

    public Firewall() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getAppUid() {
        return appUid;
    }

    /**
     * Package name and uid are set together; the uid is what the IP rules are matched by.
     */
    public void setAppPackageName(String appPackageName, int appUid) {
        this.appPackageName = appPackageName;
        this.appUid = appUid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isFromThreat() {
        return fromThreat;
    }

    public void setFromThreat(boolean fromThreat) {
        this.fromThreat = fromThreat;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }
}
