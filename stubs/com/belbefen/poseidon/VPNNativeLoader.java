// Stand-in for the Poseidon VPN SDK's VPNNativeLoader (native VPN SDK, not served). The SDK's packet
// engine is a native library that is not available; this Java stand-in has no native part, so there
// is nothing to load and load() only keeps the call the app makes before using the SDK.
package com.belbefen.poseidon;

public final class VPNNativeLoader {

    private VPNNativeLoader() {
    }

    public static void load() {
    }
}
