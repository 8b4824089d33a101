package com.zennorex.active.shield.engine.threat;

/**
 * Kind of threat. The name is stored in the engine caches and read back with valueOf, so a
 * constant must not be renamed.
 * The managers walk values() in this order. APP_TAMPERED comes last because DeviceThreatManager
 * ends the process when it finds it, and every other type should be handled before that.
 */
public enum ThreatType {
    // application
    APP_REPACKAGED,
    MALWARE,
    APP_BLACK_LIST,
    LEAKY_APP,

    // network
    NETWORK_MITM,
    NETWORK_SSL_STRIPPING,
    NETWORK_CONTENT_MANIPULATION,
    CAPTIVE_PORTAL,
    PINEAPPLE_WIFI,
    WIFI_CONNECTION,
    ROUGE_WIFI,
    PORT_SCANNING,
    ARP_SPOOFING,
    FAKE_CORPORATE_WIFI,

    // device
    ROOT,
    UNKNOWN_SOURCE_INSTALLATION,
    SE_LINUX_SECURITY,
    USB_DEBUGGING_ENABLED,
    THIRD_PARTY_STORES,
    APP_FROM_UNKNOWN_SOURCE,
    OUT_OF_DATE_OS,
    DEVICE_ADMIN_LIST,
    DEVICE_ACCESSIBILITY_OPTION,
    DEVICE_ENCRYPTED,
    SCREEN_PASS_CODE_NOT_PRESENT,
    DEV_MODE_ENABLED,
    FAKE_SSL_CERTIFICATES,
    APP_TAMPERED
}
