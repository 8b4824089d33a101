/*
 * A plain Realm model of one cached app threat: it holds no logic, and type and severity are kept
 * as text so that they can be stored without an enum mapping.
 */
package com.zennorex.active.shield.engine.db.model;

import io.realm.RealmObject;

/**
 * Engine realm record of an app threat from the last app check. type holds ThreatType.name() and
 * severity ThreatSeverity.toString(), so both read back with valueOf.
 */
public class AppThreatCache extends RealmObject {

    private String convictedBy;
    private String description;
    private long detectionTimestamp;
    private String family;
    private long installationTimestamp;
    private String packageName;
    /**
     * The text must match a ThreatSeverity constant exactly, since valueOf throws
     * IllegalArgumentException on any other text and NullPointerException on null.
     */
    private String severity;
    private String sha256;
    /**
     * The same rule holds for ThreatType: an unset (null) or unknown type makes valueOf throw when
     * the threat is read back.
     */
    private String type;
    private int vtPositives;
    private int vtTotal;

    /**
     * Realm builds instances through this public no-argument constructor when it reads records.
     */
    public AppThreatCache() {
    }

    public String getConvictedBy() {
        return convictedBy;
    }

    public void setConvictedBy(String convictedBy) {
        this.convictedBy = convictedBy;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public long getInstallationTimestamp() {
        return installationTimestamp;
    }

    public void setInstallationTimestamp(long installationTimestamp) {
        this.installationTimestamp = installationTimestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVtPositives() {
        return vtPositives;
    }

    public void setVtPositives(int vtPositives) {
        this.vtPositives = vtPositives;
    }

    public int getVtTotal() {
        return vtTotal;
    }

    public void setVtTotal(int vtTotal) {
        this.vtTotal = vtTotal;
    }
}
