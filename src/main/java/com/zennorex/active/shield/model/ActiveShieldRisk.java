package com.zennorex.active.shield.model;

/**
 * Enum for different levels of Risk
 */
public enum ActiveShieldRisk {
    /**
     * Reordering these changes their ordinals and how enum compareTo orders them.
     */
    UNKNOWN, LOW, MEDIUM, HIGH
}
