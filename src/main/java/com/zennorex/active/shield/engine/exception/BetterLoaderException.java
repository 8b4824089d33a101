/*
 * Checked exception that carries only a message and adds no behavior.
 */
package com.zennorex.active.shield.engine.exception;

@SuppressWarnings("serial")
public class BetterLoaderException extends Exception {
    public BetterLoaderException(String message) {
        super(message);
    }
}
