/*
 * Ordered debug levels; VPNPolicy parcels them by ordinal, so their order matters.
 */
package com.belbefen.poseidon.traffic.endpoint.policy;

public enum DebugLevel {
    DEBUG_DEBUG, DEBUG_INFO, DEBUG_ERROR, DEBUG_MAX
}
