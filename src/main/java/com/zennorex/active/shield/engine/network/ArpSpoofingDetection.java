package com.zennorex.active.shield.engine.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Detects ARP spoofing of the gateway: another address in the ARP table answering with the gateway's
 * hardware address, as a host that poisons the table to take the gateway's traffic does.
 */
public class ArpSpoofingDetection {
    private static final String INCOMPLETE_MAC = "00:00:00:00:00:00";

    private Context mContext;
    private ArrayList<ArpEntry> mArpEntries;

    public ArpSpoofingDetection(Context context) {
        mContext = context;
        mArpEntries = new ArrayList<>();
    }

    /**
     * Reads the ARP table and compares every entry with the gateway's. False without a gateway, or
     * while the gateway has no complete entry.
     */
    public boolean check() {
        mArpEntries = HardwareAddress.GetARPEntries();
        String gatewayAddress = getGatewayAddress();
        if (gatewayAddress == null) {
            return false;
        }

        String gatewayMac = null;
        for (ArpEntry entry : mArpEntries) {
            if (gatewayAddress.equals(entry.getIp())) {
                gatewayMac = entry.getMacAddress();
                break;
            }
        }
        if (gatewayMac == null || INCOMPLETE_MAC.equals(gatewayMac)) {
            return false;
        }

        for (ArpEntry entry : mArpEntries) {
            if (!gatewayAddress.equals(entry.getIp()) && gatewayMac.equalsIgnoreCase(entry.getMacAddress())) {
                KLog.d(String.format(Locale.US, "ARP spoofing: %s answers with the gateway %s address %s",
                        entry.getIp(), gatewayAddress, gatewayMac));
                return true;
            }
        }
        return false;
    }

    /**
     * The ARP table read by the last check.
     */
    public ArrayList<ArpEntry> getArpEntries() {
        return mArpEntries;
    }

    private String getGatewayAddress() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        // dhcpInfo.gateway holds the address low byte first.
        int ip = dhcpInfo.gateway;
        return String.format(Locale.US, "%d.%d.%d.%d",
                ip & 0xFF, (ip >>> 8) & 0xFF, (ip >>> 16) & 0xFF, (ip >>> 24) & 0xFF);
    }
}
