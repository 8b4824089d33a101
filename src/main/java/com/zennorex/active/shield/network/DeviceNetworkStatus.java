/*
 * Keeps a process-wide singleton that turns the device's man-in-the-middle flag into an overall
 * network-health flag and announces changes to it. The first getInstance call stores its context
 * and registers a DeviceNetworkHealthStatusReceiver. After that, setMDeviceUnderMITM recomputes
 * health and broadcasts only when the value flips.
 */
package com.zennorex.active.shield.network;

import android.content.Context;

public class DeviceNetworkStatus {
    private static DeviceNetworkStatus mDeviceNetworkStatus;
    private static Context mContext;
    static DeviceNetworkHealthStatusReceiver mDeviceNetworkHealthStatusReceiver;
    /**
     * Starts as under MITM, which matches the initial unhealthy state.
     */
    private boolean isMDeviceUnderMITM = true;

    private boolean isOverallNetworkHealthOK = false;
    private DeviceNetworkStatus() {
        // private constructor
    }

    public static DeviceNetworkStatus getInstance(Context context) {
        if(mDeviceNetworkStatus == null) {
            // Only the first caller's context is kept; later contexts are ignored.
            mContext = context;
            mDeviceNetworkStatus = new DeviceNetworkStatus();
            mDeviceNetworkHealthStatusReceiver = new DeviceNetworkHealthStatusReceiver(context);
            mDeviceNetworkHealthStatusReceiver.registerReceiver();
        }
        return mDeviceNetworkStatus;
    }

    public boolean isOverallNetworkHealthOK() {
        return isOverallNetworkHealthOK;
    }

    public synchronized void setMDeviceUnderMITM(boolean mDeviceUnderMITM) {
        isMDeviceUnderMITM = mDeviceUnderMITM;
        setNetworkHealth();
    }

    private void setNetworkHealth() {
        boolean networkHealthOk = isOverallNetworkHealthOK;
        if(!isMDeviceUnderMITM) {
            isOverallNetworkHealthOK = true;
        }
        else {
            isOverallNetworkHealthOK = false;
        }
        // Example: from the initial unhealthy state, setMDeviceUnderMITM(false) makes health true
        // and broadcasts true. A second call with false leaves it true and sends nothing.
        if(networkHealthOk != isOverallNetworkHealthOK)
            DeviceNetworkHealthStatusReceiver.broadcastNetworkStatus(mContext, isOverallNetworkHealthOK);
    }
}
