// Stand-in for the Poseidon VPN SDK's DMVPNService (native VPN SDK, not served). The SDK's packet engine
// is native and not available, so this service establishes no tunnel interface (one with no engine
// behind it would swallow the device's traffic). It is the SDK's VpnService: it asks for VPN consent,
// runs as a foreground service, holds the VPNPolicy it is started with and swaps it on update, hands it
// to the SDK's Java side (ClientLinkProvider, the secure-DNS links) and stops.
// Declare it with android:permission="android.permission.BIND_VPN_SERVICE" and an intent-filter for
// the action android.net.VpnService.
package com.belbefen.poseidon;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belbefen.poseidon.traffic.endpoint.policy.VPNPolicy;

import mobi.zennorex.secdns.ClientLinkProvider;

public class DMVPNService extends VpnService {
    private static final String TAG = "DMVPNService";

    static final String ACTION_START = "com.belbefen.poseidon.action.START_TUNNEL";
    static final String ACTION_UPDATE_POLICY = "com.belbefen.poseidon.action.UPDATE_POLICY";
    static final String EXTRA_POLICY = "vpn_policy";
    static final String EXTRA_NOTIFICATION_ID = "notification_id";
    static final String EXTRA_NOTIFICATION = "notification";

    public static class DMVPNServiceException extends Exception {
        public DMVPNServiceException(String message) {
            super(message);
        }

        public DMVPNServiceException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private VPNPolicy mPolicy;

    /** The consent activity to start for a result, or null when the user already agreed. */
    public static Intent prepare(Context context) {
        return VpnService.prepare(context);
    }

    /** Starts the tunnel service in the foreground with the given notification and policy. */
    public static void StartTunnelService(Context context, VPNPolicy policy, int notificationId,
                                          Notification notification) throws DMVPNServiceException {
        if (policy == null || notification == null) {
            throw new DMVPNServiceException("a policy and a notification are required");
        }
        if (VpnService.prepare(context) != null) {
            throw new DMVPNServiceException("the user has not agreed to the VPN");
        }
        Intent intent = new Intent(context, DMVPNService.class)
                .setAction(ACTION_START)
                .putExtra(EXTRA_POLICY, policy)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                .putExtra(EXTRA_NOTIFICATION, notification);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            throw new DMVPNServiceException("unable to start the tunnel service", e);
        }
    }

    /** Swaps the policy of the running tunnel; does nothing when no tunnel runs. */
    public static void UpdateVPNPolicy(Context context, VPNPolicy policy) {
        if (!TunnelSetting.getInstance().isEnabled() || policy == null) {
            return;
        }
        context.startService(new Intent(context, DMVPNService.class)
                .setAction(ACTION_UPDATE_POLICY)
                .putExtra(EXTRA_POLICY, policy));
    }

    public static void Stop(Context context) {
        context.stopService(new Intent(context, DMVPNService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Restarted by the system without a policy: nothing to run.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (ACTION_START.equals(intent.getAction())) {
            Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
            startForeground(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 1), notification);
            setPolicy(intent.getParcelableExtra(EXTRA_POLICY));
            TunnelSetting.getInstance().setEnabled(true);
            Log.d(TAG, "tunnel started");
        } else if (ACTION_UPDATE_POLICY.equals(intent.getAction())) {
            setPolicy(intent.getParcelableExtra(EXTRA_POLICY));
            Log.d(TAG, "tunnel policy updated");
        }
        return START_NOT_STICKY;
    }

    private void setPolicy(VPNPolicy policy) {
        if (policy == null) {
            return;
        }
        mPolicy = policy;
        ClientLinkProvider.SetContext(getApplicationContext());
        ClientLinkProvider.sharedInstance.setVPNPolicy(mPolicy);
    }

    @Override
    public void onDestroy() {
        TunnelSetting.getInstance().setEnabled(false);
        ClientLinkProvider.sharedInstance.setVPNPolicy(null);
        mPolicy = null;
        stopForeground(true);
        Log.d(TAG, "tunnel stopped");
        super.onDestroy();
    }
}
