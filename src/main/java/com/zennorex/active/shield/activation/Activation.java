/*
 * Stores the activation server and user once and tells in-process listeners how activation ended.
 * SetActivation removes one trailing slash and writes only when no company server address is
 * stored yet, so a second activation returns false. ActivationCompleted sends a local broadcast
 * carrying the status and MDM flag under the extra keys declared here.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.setup.CompanyInfo;

/**
 * Sets the server address and credentials via configuration call, and sends
 * ActivationCompleted local broadcast to inform upper layer.
 */
public class Activation {
    public static final String ACTIVATION_COMPLETED_ACTION = "activation_completed";
    public static final String ACTIVATION_STATUS_EXTRA = "status";
    public static final String ACTIVATION_MDM_EXTRA = "mdm_extra";

    public static boolean SetActivation(Context context, String server, String user) {
        if (server != null && user != null) {
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            // Writing only when the stored address reads null keeps the first activation: a later
            // call with a different server returns false and changes nothing.
            if (CompanyInfo.getCompanyServerAddress(context) == null) {
                CompanyInfo.SetCompanyServerAddress(context, server, user);
                return true;
            }
        }

        return false;
    }

    static void ActivationCompleted(Context context, boolean status, boolean mdm) {
        Intent intent = new Intent(ACTIVATION_COMPLETED_ACTION);
        intent.putExtra(ACTIVATION_STATUS_EXTRA, status);
        intent.putExtra(ACTIVATION_MDM_EXTRA, mdm);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
