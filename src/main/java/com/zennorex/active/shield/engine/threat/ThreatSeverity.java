package com.zennorex.active.shield.engine.threat;

/**
 * Severity of a threat. The name is stored in the engine caches and read back with valueOf.
 */
public enum ThreatSeverity {
    HIGH,
    MEDIUM,
    LOW
}
