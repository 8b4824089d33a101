/*
 * The MDM vendors that activation can tell apart, plus NONE.
 */
package com.zennorex.active.shield.activation;

public enum MDMVendor {
    LANRILOR,
    MOBILEIRON,
    ANDROID_FOR_WORK,
    INTUNE,
    NONE,
    CITRIX
}
