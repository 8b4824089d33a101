package com.zennorex.active.shield.engine.threat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennorex.active.shield.engine.model.App;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Class that encapsulate a <code>Threat</code> found in the state of the device: the reason the
 * check gave and the apps it names.
 */
public class DeviceThreat extends Threat implements Parcelable {

    private String reason;
    private ArrayList<App> affectedPackages;
    private ArrayList<X509Certificate> fakeCertificates;

    public DeviceThreat() {
        // Starts empty, so a threat whose check names no app has an empty list, not null.
        this.affectedPackages = new ArrayList<>();
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ArrayList<App> getAffectedPackages() {
        return affectedPackages;
    }

    public void setAffectedPackages(ArrayList<App> affectedPackages) {
        this.affectedPackages = affectedPackages;
    }

    public void setFakeCertificates(ArrayList<X509Certificate> fakeCertificates) {
        this.fakeCertificates = fakeCertificates;
    }

    /**
     * Two device threats are the same threat when they are of the same type.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceThreat)) {
            return false;
        }
        DeviceThreat that = (DeviceThreat) o;
        return getThreatType() == that.getThreatType();
    }

    @Override
    public int hashCode() {
        return getThreatType() != null ? getThreatType().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The type, severity and category are written as names (null as null), then the reason and
     * the affected apps. The fake certificates are not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getThreatType() != null ? getThreatType().name() : null);
        out.writeString(getSeverity() != null ? getSeverity().name() : null);
        out.writeString(getThreatCategory() != null ? getThreatCategory().name() : null);
        out.writeString(reason);
        out.writeList(affectedPackages);
    }

    public static final Parcelable.Creator<DeviceThreat> CREATOR
            = new Parcelable.Creator<DeviceThreat>() {
        public DeviceThreat createFromParcel(Parcel in) {
            DeviceThreat threat = new DeviceThreat();
            String type = in.readString();
            String severity = in.readString();
            String category = in.readString();
            if (type != null)
                threat.setThreatType(ThreatType.valueOf(type));
            if (severity != null)
                threat.setSeverity(ThreatSeverity.valueOf(severity));
            if (category != null)
                threat.setThreatCategory(ThreatCategory.valueOf(category));
            threat.setReason(in.readString());
            ArrayList<App> apps = new ArrayList<>();
            in.readList(apps, App.class.getClassLoader());
            threat.setAffectedPackages(apps);
            return threat;
        }

        public DeviceThreat[] newArray(int size) {
            return new DeviceThreat[size];
        }
    };
}
