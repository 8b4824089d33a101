package com.zennorex.active.shield.system;

/**
 * Kinds of SystemInfo rows. For CPU, memory, battery and disk the type selects the threshold rule
 * in SystemInformationLoader.
 */
public enum SystemInfoType {

    CPU,
    MEMORY,
    BATTERY,
    DISK,
    ROOTED,
    PASSCODE,
    OS_VERSION,
    SECURITY_PATCH;// Android M Security Patch

}
