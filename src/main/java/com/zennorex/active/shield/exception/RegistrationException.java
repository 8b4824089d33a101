/*
 * Checked exception whose message lists the device and app details, then the server address after
 * a single space with no comma.
 */
package com.zennorex.active.shield.exception;

public class RegistrationException extends Exception {

    public RegistrationException(String udid, String deviceName, String osVersion, String appVersion, String serverAddress) {
        super(String.format("%s, %s, %s, %s %s", udid, deviceName, osVersion, appVersion, serverAddress));
    }
}
