package com.zennorex.active.shield.engine.threat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennorex.active.shield.engine.network.ArpEntry;

import java.util.ArrayList;

/**
 * Class that encapsulate a <code>Threat</code> associated with a network
 * connection
 */
public class NetworkThreat extends Threat implements Parcelable {

	 /** 
     * Network SSID 
     */
    private String mSSID;

    /** 
     * Network BSSID 
     */
    private String mBSSID;
    
    /**
     * Describes whether this is an open network or not
     */
    private boolean openNetwork;
    
    /**
     * The certificate issuer strings
     */
    private String httpsCertIssuer[];
    
    /**
     * Certificate subject strings
     */
    private String httpsCertSubject[];
    
    /**
     * Domain that was associated with this invalid certificate 
     */
    private String httpsDomain;
    
    /**
     * The SHA1 value of the certificate
     */
    private String httpsCertSHA1[];
    
    /**
     * IP address of the attacker
     */
    private String attackerAddress;
    
    /**
     * MAC address of the attacker
     */
    private String attackerMACAddress;
    
    /**
     * Port that was being attacked
     */
    private int attackerPort;   
    
    /*
     * Raw response output
     */
    private String mWireRawResponse;
    
    /*
     * Current list of ARP entries
     */
    private ArrayList<ArpEntry> mARPEntries;
    
    /**
     * Contstructor
     */
    public NetworkThreat(String SSID, String BSSID)
    {
    	mSSID = SSID;
    	mBSSID = BSSID;
    	
    	// The list is created once here and never replaced. setARPEntries copies into it.
    	this.mARPEntries = new ArrayList<ArpEntry>();
    }
    
    public ArrayList<ArpEntry> getARPEntries()
    {
    	// This returns the internal list itself, so changes made by a caller show up in this
    	// threat.
    	return mARPEntries;
    }
    
    public void setARPEntries(ArrayList<ArpEntry> arpEntries)
    {
    	// A null or empty argument is ignored and keeps the current entries. Otherwise the
    	// contents are copied, so later changes to the argument list do not reach this object.
    	if ( ( arpEntries != null) && ( !arpEntries.isEmpty()))
    	{
        	this.mARPEntries.clear();
    		this.mARPEntries.addAll(arpEntries);
    	}
    }
    /**
     * @return the attackerAddress
     */
    public String getAttackerAddress() {
        return attackerAddress;
    }

    /**
     * @param attackerAddress the attackerAddress to set
     */
    public void setAttackerAddress(String attackerAddress) {
        this.attackerAddress = attackerAddress;
    }

    /**
     * @return the attackerMACAddress
     */
    public String getAttackerMACAddress() {
        return attackerMACAddress;
    }

    /**
     * @param attackerMACAddress the attackerMACAddress to set
     */
    public void setAttackerMACAddress(String attackerMACAddress) {
        this.attackerMACAddress = attackerMACAddress;
    }

    /**
     * @return the attackerPort
     */
    public int getAttackerPort() {
        return attackerPort;
    }

    /**
     * @param attackerPort the attackerPort to set
     */
    public void setAttackerPort(int attackerPort) {
        this.attackerPort = attackerPort;
    }
    
    /**
     * Retrieve the SSID name for this network
     * 
     * @return the SSID name of the network
     */
    public String getSSID() {
		return mSSID;
	}

    /**
     * Set the SSID for this network
     * 
     * @param ssid the new SSID to use for this network
     */
	public void setSSID(String ssid) {
		this.mSSID = ssid;
	}

	/**
     * Retrieve the BSSID name for this network
     * 
     * @return the BSSID name of the network
     */
	public String getBSSID() {
		return mBSSID;
	}

	 /**
     * Set the BSSID name for this network
     * 
     * @param bssid the new BSSID to use for this network
     */
	public void setBSSID(String bssid) {
		this.mBSSID = bssid;
	}
	
	/**
	 * Retrieve a description on whether this is an open network or not
	 * @return
	 */
	public boolean isOpenNetwork() {
		return openNetwork;
	}
	
	/**
	 * Set the open network field to true or false
	 * 
	 * @param openNetwork
	 */
	public void setOpenNetwork(boolean openNetwork) {
		this.openNetwork = openNetwork;
	}

	/**
	 * Set the certificate issuer fields
	 * 
	 * @param issuer
	 */
	public void setHttpsCertIssuer(String issuer[])
	{
	    this.httpsCertIssuer = issuer;
	}
	
	/**
	 * Retrieve the HTTPS certificate issuer field
	 * 
	 * @return
	 */
	public String[] getHttpsCertIssuer()
	{
	    return this.httpsCertIssuer;
	}
	
    /**
     * Set the certificate subject string
     * 
     * @param subjects
     */
    public void setHttpsCertSubject(String subjects[]) {
        this.httpsCertSubject = subjects;
    }

    /**
     * Retrieve the certificate subject string
     * 
     * @return
     */
    public String[] getHttpsCertSubject()
    {
        return this.httpsCertSubject;
    }

    /**
     * Set the HTTPS domain
     * 
     * @param domain the domain to assign
     */
    public void setHttpsDomain(String domain) {
        this.httpsDomain = domain;
    }

    /**
     * Retrieve the HTTPS domain
     * 
     * @return the domain associated with this HTTPS error
     */
    public String getHttpsDomain() {
        return httpsDomain;
    }

    /**
     * Assign the SHA1 value
     * @param sha1
     */
    public void setHttpsCertSHA1(String sha1[])
    {
        this.httpsCertSHA1 = sha1;
    }
    
    /**
     * Retrieve the SHA1 value
     * @return
     */
    public String[] getHttpsCertSHA1()
    {
        return httpsCertSHA1;
    }

    /**
     * Assign the raw response that was generated
     * 
     * @param response The raw response that was generated
     */
    public void setWireRawResponse(String response)
    {
        this.mWireRawResponse = response;
    }
    
    /**
     * Retrieve the raw response
     * 
     * @return The raw response that was generated
     */
    public String getWireRawResponse(){
        return mWireRawResponse;
    }
    
	@Override
	public int describeContents() {
		// 0 means no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match createFromParcel exactly. Only fields declared in this class
		// are written, not values held by Threat.
		out.writeString(mSSID);
		out.writeString(mBSSID);
		
		// Parcel has no boolean writer here, so the flag is stored as 1 for true and 0 for false.
		if (openNetwork)
			out.writeInt(1);
		else
			out.writeInt(0);
		
		// A null array is written so that createStringArray returns null for it when read back.
		out.writeStringArray(httpsCertIssuer);
		out.writeStringArray(httpsCertSubject);
		out.writeStringArray(httpsCertSHA1);
		out.writeString(httpsDomain);
		out.writeString(attackerAddress);
		out.writeString(attackerMACAddress);
		out.writeString(mWireRawResponse);
		out.writeInt(attackerPort);
		// Each ArpEntry goes through Parcel.writeValue, so it must be a type that writeValue
		// accepts.
		out.writeList(mARPEntries);
	}
	
	public static final Parcelable.Creator<NetworkThreat> CREATOR
	        = new Parcelable.Creator<NetworkThreat>()
	{
			public NetworkThreat createFromParcel(Parcel in)
			{
				// Java evaluates arguments left to right, so the first string read becomes the
				// SSID and the second the BSSID, matching the write order.
				NetworkThreat threat = new NetworkThreat(in.readString(), in.readString());
				final int val = in.readInt();
				
				// Any value other than 1 reads as false.
				if (val == 1)
					threat.setOpenNetwork(true);
				else
					threat.setOpenNetwork(false);
				
				threat.setHttpsCertIssuer(in.createStringArray());
				threat.setHttpsCertSubject(in.createStringArray());
				threat.setHttpsCertSHA1(in.createStringArray());
				threat.setHttpsDomain(in.readString());
				threat.setAttackerAddress(in.readString());
				threat.setAttackerMACAddress(in.readString());
				threat.setWireRawResponse(in.readString());
				// The port is read after the four strings, the same position it was written in.
				threat.setAttackerPort(in.readInt());
				
			    ArrayList<ArpEntry> arpEntries = new ArrayList<ArpEntry>();
			    in.readList(arpEntries, null);
                // An empty list read from the parcel is ignored by setARPEntries, so the new
                // threat keeps the empty list from its constructor.
                threat.setARPEntries(arpEntries);
	
				return threat;
			}
	
			public NetworkThreat[] newArray(int size) 
			{
				return new NetworkThreat[size];
			}
	};
}
