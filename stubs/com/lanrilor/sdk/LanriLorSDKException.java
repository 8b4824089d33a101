// Stand-in for the LanriLor MDM agent SDK's LanriLorSDKException (vendor SDK, not served).
package com.lanrilor.sdk;

public class LanriLorSDKException extends Exception {
    public LanriLorSDKException(String message) {
        super(message);
    }
}
