package com.zennorex.active.shield.engine.db.model;

import io.realm.RealmObject;

/**
 * Realm record for a Wi-Fi network, identified by SSID and MAC address; lastModifiedTime and open
 * stay 0 and false until set.
 * The engine's copy of database.BetterWiFi: EngineModule lists it, so it is stored in
 * scan-engine.realm, where engine.utils.NearbyWiFi writes the networks seen and RougeWiFi reads
 * them.
 */
public class BetterWiFi extends RealmObject {
	private String ssid;

	private String macAddress;

	private long lastModifiedTime;

	private boolean open;
	private boolean connected;

	/**
	 * Realm needs this no-argument constructor; both constructors start with connected false.
	 */
	public BetterWiFi() {
		this.setConnected(false);
	}
	public BetterWiFi(String ssid, String macAddress) {
		this.setConnected(false);
		this.setSsid(ssid);
		this.setMacAddress(macAddress);
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
