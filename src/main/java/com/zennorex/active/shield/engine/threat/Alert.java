package com.zennorex.active.shield.engine.threat;

/**
 * Base of the notices the engine sends about a change of state rather than a threat, such as a
 * change of Wi-Fi network.
 */
public abstract class Alert {

    public enum Type {
        NETWORK
    }

    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
