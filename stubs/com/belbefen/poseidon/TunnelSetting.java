// Stand-in for the Poseidon VPN SDK's TunnelSetting (native VPN SDK, not served): whether the tunnel
// service (DMVPNService) is running in this process.
package com.belbefen.poseidon;

public final class TunnelSetting {
    private static final TunnelSetting sInstance = new TunnelSetting();

    private volatile boolean enabled;

    private TunnelSetting() {
    }

    public static TunnelSetting getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
