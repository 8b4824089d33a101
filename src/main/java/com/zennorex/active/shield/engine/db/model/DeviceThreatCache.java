package com.zennorex.active.shield.engine.db.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Arrays;

/**
 * Engine realm record of a device threat from the last device check. The affected apps are kept
 * as package names and looked up again when the threat is rebuilt.
 */
public class DeviceThreatCache extends RealmObject {

    private String type;
    private String severity;
    private String reason;
    private RealmList<String> affectedPackages;

    public DeviceThreatCache() {
        this.affectedPackages = new RealmList<>();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public RealmList<String> getAffectedPackages() {
        return affectedPackages;
    }

    /**
     * Replaces the stored package names with the given ones, in the given order.
     */
    public void setAffectedPackages(String[] affectedPackages) {
        this.affectedPackages.clear();
        this.affectedPackages.addAll(Arrays.asList(affectedPackages));
    }
}
