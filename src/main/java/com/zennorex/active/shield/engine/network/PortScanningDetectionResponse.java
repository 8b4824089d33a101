package com.zennorex.active.shield.engine.network;

import java.net.InetAddress;

/**
 * Told when PortScanningDetection sees a port scan of this device.
 */
public interface PortScanningDetectionResponse {
    /**
     * @param openPortIP       - address the scan came from.
     * @param hostname         - hardware address of that sender, from the ARP table.
     * @param openPortPosition - port the first hit came from.
     * @param openPorts        - local ports hit, oldest first.
     * @param closedPorts      - times of those hits, in the same order.
     */
    void result(InetAddress openPortIP, String hostname, int openPortPosition, int[] openPorts, long[] closedPorts);
}
