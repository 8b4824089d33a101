/*
 * Reads the kernel ARP table at /proc/net/arp to map neighbour IPs to MAC addresses, and tests
 * whether two addresses share a subnet. Each reader opens the file afresh and keeps no state
 * between calls. Read failures are logged, and the caller gets a default value or the data
 * gathered so far instead of an exception.
 */
package com.zennorex.active.shield.engine.network;

import android.util.Log;

import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class which refers to hardware address.
 */
public class HardwareAddress {

    private static final String TAG = "HardwareAddress";

    /**
     * Reg ex for mac.
     */
    private static final String MAC_RE = "^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$";

    private static final String REQ = "select vendor from oui where mac=?";

    private static final int BUF = 8 * 1024;

    /**
     * Reg ex for ip address.
     */
    private static final String IP_ADDRESS_PATTERN =
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    /**
     * Get hardware address of device based on ip address.
     */
    public static String getHardwareAddress(String ip) {
        // Returned unchanged when ip is null, the file can't be read, or no line matches.
        String hw = "00:00:00:00:00:00";
        BufferedReader bufferedReader = null;
        try {
            if (ip != null) {
                final String reStr = String.format(MAC_RE, ip.replace(".", "\\."));
                final Pattern mac_pattern = Pattern.compile(reStr);
                bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"), BUF);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    Matcher matcher = mac_pattern.matcher(line);
                    // matches() needs the whole line to fit, and the first matching line wins.
                    if (matcher.matches()) {
                        hw = matcher.group(1);
                        break;
                    }
                }
            } else {
                KLog.e(TAG, "ip is null");
            }
        } catch (IOException e) {
            KLog.e(TAG, "Can't open/read file ARP: " + e.getMessage());
            return hw;
        } finally {
            // Runs on every path, including the early return in the catch.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    KLog.e(TAG, e.getMessage());
                }
            }
        }
        return hw;
    }

    public static ArrayList<ArpEntry> GetARPEntries() {
        ArrayList<ArpEntry> list = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"), BUF);
            // Counts lines read, so that the header line (i == 0) is skipped.
            int i = 0;

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // the first line is the table header
                if (i > 0) {
                    // Fields are split on runs of spaces and taken by position: 0 IP, 3 MAC, 4
                    // mask, 5 interface; columns 1 and 2 are not kept.
                    String[] splitted = line.split(" +");

                    ArpEntry entry = new ArpEntry();
                    entry.setIp(splitted[0]);
                    entry.setMacAddress(splitted[3]);
                    entry.setMask(splitted[4]);
                    entry.setNetworkInterface(splitted[5]);
                    list.add(entry);
                }
                i++;
            }

        } catch (IOException e) {
            // On a read error the list keeps the entries parsed before it.
            Log.e("HardwareAddress", "Can't open/read file ARP: " + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    KLog.e(TAG, e.getMessage());
                }
            }
        }
        return list;
    }

    public static String getArpTable() {
        StringBuilder arpTable = new StringBuilder();
        // try-with-resources closes the reader; on error the lines read so far are still returned,
        // each ending in "\n".
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/proc/net/arp")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                arpTable.append(line).append("\n");
            }
        } catch (IOException e) {
            KLog.e(e);
        }
        return arpTable.toString();
    }

    /**
     * Checks if the @param address is in the network of the local device.
     * We work with the range of the @param address using its subnet mask from @param netmask
     */
    public static boolean IsSameSubnetNetwork(String address, String local, String netmask) {

        try {
            // A name that can't be resolved lands in the catch and gives false.
            byte[] b1 = InetAddress.getByName(address).getAddress();
            byte[] b2 = InetAddress.getByName(local).getAddress();
            byte[] b3 = InetAddress.getByName(netmask).getAddress();

            for (int i = 0; i < b1.length; i++) {
                if ((b1[i]&b3[i]) != (b2[i]&b3[i])) {
                    return false;
                }
            }
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
