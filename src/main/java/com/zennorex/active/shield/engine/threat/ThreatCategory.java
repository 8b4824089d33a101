package com.zennorex.active.shield.engine.threat;

/**
 * What a threat concerns. The name is sent as the "threat_category" extra and read back with
 * valueOf.
 */
public enum ThreatCategory {
    APPLICATION,
    DEVICE,
    NETWORK
}
