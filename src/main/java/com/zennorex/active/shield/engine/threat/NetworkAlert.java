/*
 * Describes a NETWORK alert about a Wi-Fi network, holding its SSID, its BSSID and whether it is
 * open. SSID and BSSID start as empty strings, so toString prints all four fields unless the SSID
 * was set to null.
 */
package com.zennorex.active.shield.engine.threat;

public class NetworkAlert extends Alert
{
	private boolean openNetwork = false;
	private String mSSID        = "";
	private String mBSSID       = "";

	public NetworkAlert()
	{
		setType(Type.NETWORK);
	}
	
	public boolean isOpenNetwork()
	{
		return openNetwork;
	}

	public void setOpenNetwork(boolean openNetwork)
	{
		this.openNetwork = openNetwork;
	}
	
    public String getSSID() {
        return mSSID;
    }

    public void setSSID(String SSID) {
        this.mSSID = SSID;
    }

    /**
     * Get the BSSID of the network
     *
     * @return
     */
    public String getBSSID() {
        return mBSSID;
    }

    /**
     * Set the BSSID of the network
     *
     * @param BSSID network BSSID
     */
    public void setBSSID(String BSSID) {
        this.mBSSID = BSSID;
    }
    
	public String toString()
	{
		// With a null SSID only the type is printed; otherwise the output looks like "NETWORK ,
		// home , aa:bb , false".
		if ( getSSID() != null)
		{
			return getType().toString() +" , "+ getSSID() +" , " + getBSSID() + " , " + isOpenNetwork();
		}
		else
		{
			return getType().toString();
		}
	}
}
