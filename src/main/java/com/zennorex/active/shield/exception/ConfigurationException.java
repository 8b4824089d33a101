/*
 * Checked exception whose only content is the message string passed by the caller.
 */
package com.zennorex.active.shield.exception;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
