/*
 * Ties an installed app to scan results: positive and total counts, a description, a family, a
 * malicious flag and the name of what convicted it. The constructor always tags the threat with
 * the APPLICATION category. Parceling carries only the two counts, convictedBy, family and the
 * app, so description and the malicious flag come back as null and false after a round trip.
 * Equality depends only on the app and the threat type.
 */
package com.zennorex.active.shield.engine.threat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennorex.active.shield.engine.model.App;

/**
 * Class that encapsulate a <code>Threat</code> associated with an app on the device
 */
public class AppThreat extends Threat implements Parcelable {

    /**
     * This must be non-null before equals or toString is called, since both call methods on it
     * directly.
     */
    private App mApp;
    
    /**
     * Both counts default to 0 until set; the parcel carries them as plain ints.
     */
    private int vtPositives;
    private int vtTotal;
	private String description;
	private String family;
	private boolean malicious;
	private String convictedBy;
	
	/**
	 * Constructor
	 * 
	 * @param app application associated with this threat
	 */
    public AppThreat(App app) {
    	mApp = app;
    	// Because the constructor sets this, instances rebuilt by CREATOR are also APPLICATION
    	// threats.
    	this.setThreatCategory(ThreatCategory.APPLICATION);
    }

    /**
     * Retrieve the application associated with this threat
     * 
     * @return
     */
	public App getApp() {
		return mApp;
	}

	/**
	 * Set the application associated with this threat
	 * 
	 * @param app
	 */
	public void setApp(App app) {
		this.mApp = app;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}
    
    public boolean isMalicious() {
		return malicious;
	}

	public void setMalicious(boolean malicious) {
		this.malicious = malicious;
	}

	public String getConvictedBy() {
		return convictedBy;
	}

	public void setConvictedBy(String convictedBy) {
		this.convictedBy = convictedBy;
	}
	
    /**
     * Override the equal method
     */
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;

        if (o instanceof AppThreat)
        {
            AppThreat that = (AppThreat) o;
            // Only the app and threat type count here, so two threats for the same app and type
            // with different counts or families are equal.
            boolean appsMatch   = this.mApp.equals(that.getApp());
            boolean typesMatch  = this.getThreatType().equals(that.getThreatType());
            isEqual = (appsMatch && typesMatch);
        }

        return isEqual;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // The write order here (positives, total, convictedBy, family, app) must match the read
        // order in createFromParcel exactly.
        out.writeInt(this.vtPositives);
        out.writeInt(this.vtTotal);
        out.writeString(this.convictedBy);
        out.writeString(this.family);
        out.writeParcelable(mApp, flags);
	}
	
	public static final Parcelable.Creator<AppThreat> CREATOR
        = new Parcelable.Creator<AppThreat>() {
		public AppThreat createFromParcel(Parcel in) {
			int vtPositives = in.readInt();
			int vtTotal = in.readInt();
			String convictedBy = in.readString();
			String family = in.readString();
			// App's own class loader is passed so that the parcel can instantiate the App class
			// when it unparcels it.
			App app = in.readParcelable(App.class.getClassLoader());
			
			// Description and the malicious flag are not in the parcel, so they stay at null and
			// false here.
			AppThreat threat = new AppThreat(app);
			threat.setVtPositives(vtPositives);
			threat.setVtTotal(vtTotal);
			threat.setConvictedBy(convictedBy);
			threat.setFamily(family);
			
			return threat;
		}
	
		public AppThreat[] newArray(int size) {
			return new AppThreat[size];
		}
	};

	@Override
	public String toString(){
		return mApp.toString();
	}

	@Override
	public int hashCode() {
		// A constant hash keeps equal objects on equal hash codes, but every instance falls into
		// the same hash bucket.
		return 0;
	}
}
