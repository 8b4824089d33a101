package com.zennorex.active.shield.engine.network;

import com.calveria.log.KLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the ARP table. Serializable, since NetworkThreat writes its entries with
 * Parcel.writeList; a list of entries is stored as text with ToString and read back with
 * FromStringMultipleEntries.
 */
public class ArpEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String IP = "ip";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String MASK = "mask";
    private static final String NETWORK_INTERFACE = "network_interface";

    private String ip;
    private String macAddress;
    private String mask;
    private String networkInterface;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setNetworkInterface(String networkInterface) {
        this.networkInterface = networkInterface;
    }

    /**
     * The entries as a JSON array of objects, one per entry.
     */
    public static String ToString(ArrayList<ArpEntry> entries) {
        JSONArray array = new JSONArray();
        for (ArpEntry entry : entries) {
            JSONObject object = new JSONObject();
            try {
                object.put(IP, entry.ip);
                object.put(MAC_ADDRESS, entry.macAddress);
                object.put(MASK, entry.mask);
                object.put(NETWORK_INTERFACE, entry.networkInterface);
            } catch (JSONException e) {
                KLog.e(e);
            }
            array.put(object);
        }
        return array.toString();
    }

    /**
     * Reads text made by ToString. Text that isn't such an array gives the entries read before the
     * error.
     */
    public static ArrayList<ArpEntry> FromStringMultipleEntries(String text) {
        ArrayList<ArpEntry> entries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ArpEntry entry = new ArpEntry();
                entry.setIp(object.optString(IP, null));
                entry.setMacAddress(object.optString(MAC_ADDRESS, null));
                entry.setMask(object.optString(MASK, null));
                entry.setNetworkInterface(object.optString(NETWORK_INTERFACE, null));
                entries.add(entry);
            }
        } catch (JSONException e) {
            KLog.e(e);
        }
        return entries;
    }
}
