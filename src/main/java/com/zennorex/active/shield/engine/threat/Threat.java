package com.zennorex.active.shield.engine.threat;

import android.os.Parcelable;

/**
 * Base of every threat the engine reports: what kind of threat it is, how severe, and whether it
 * concerns an application, the device or the network. Subclasses add their own details and write
 * them to a Parcel.
 */
public abstract class Threat implements Parcelable {

    private ThreatType threatType;
    private ThreatSeverity severity;
    private ThreatCategory threatCategory;

    public ThreatType getThreatType() {
        return threatType;
    }

    public void setThreatType(ThreatType threatType) {
        this.threatType = threatType;
    }

    public ThreatSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(ThreatSeverity severity) {
        this.severity = severity;
    }

    public ThreatCategory getThreatCategory() {
        return threatCategory;
    }

    public void setThreatCategory(ThreatCategory threatCategory) {
        this.threatCategory = threatCategory;
    }
}
