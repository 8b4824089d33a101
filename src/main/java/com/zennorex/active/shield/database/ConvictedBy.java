/*
 * An enum of three constants whose toString returns a stored text; in each case that text equals
 * the constant's own name.
 */
package com.zennorex.active.shield.database;

public enum ConvictedBy {
    SERVER_POLICY("SERVER_POLICY"),
    SCORPION("SCORPION"),
    MANUAL("MANUAL");

    private final String text;

    ConvictedBy(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
