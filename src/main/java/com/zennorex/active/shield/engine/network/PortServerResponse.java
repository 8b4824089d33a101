package com.zennorex.active.shield.engine.network;

import java.net.InetAddress;

/**
 * Told by a listening port each time a connection is accepted on it.
 */
public interface PortServerResponse {
    void responseAccepted(InetAddress address, int originPort, int port, long timestamp);
}
