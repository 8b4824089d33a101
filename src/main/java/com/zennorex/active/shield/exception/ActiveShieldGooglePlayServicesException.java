/*
 * Checked exception that carries only the message text its caller supplies.
 */
package com.zennorex.active.shield.exception;

public class ActiveShieldGooglePlayServicesException extends Exception {

    public ActiveShieldGooglePlayServicesException(String message) {
        super(message);
    }
}
