/*
 * Relays network-health changes inside the app process through LocalBroadcastManager. Senders call
 * broadcastNetworkStatus with a boolean, and onReceive on a registered instance reacts to it. A
 * healthy status starts ViolationService, and every status received then makes the application
 * reload its threats. Nothing is delivered until registerReceiver has been called on an instance.
 */
package com.zennorex.active.shield.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.report.ViolationService;
import com.calveria.log.KLog;

public class DeviceNetworkHealthStatusReceiver extends BroadcastReceiver {
    public static final String NETWORK_HEALTH_CHANGED_ACTION = "com.zennorex.active.shield.network_health";
    public static final String NETWORK_HEALTH_EXTRA = "network_health";
    /**
     * Context used only to reach the LocalBroadcastManager when registering.
     */
    private Context mContext;

    public DeviceNetworkHealthStatusReceiver(Context mContext) { this.mContext = mContext;
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(NETWORK_HEALTH_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(DeviceNetworkHealthStatusReceiver.NETWORK_HEALTH_CHANGED_ACTION)) {
            // A broadcast without the extra is read as unhealthy.
            boolean healthOk = intent.getBooleanExtra(NETWORK_HEALTH_EXTRA, false);
            KLog.i("Network heath status changed. HealthOk = " + String.valueOf(healthOk));
            if (healthOk) {
                Intent intentS = new Intent(context.getApplicationContext(), ViolationService.class);
                context.getApplicationContext().startService(intentS);
            }
            else {
                boolean requireVPNData = Shield.getInstance().getPolicy().getMitm().vpn;
            }
            // The cast works only when the application context is an ActiveShieldApplication.
            // Threats are reloaded for healthy and unhealthy status alike.
            ActiveShieldApplication application = ((ActiveShieldApplication) context.getApplicationContext());
            application.reloadThreats();
        }
    }

    public static void broadcastNetworkStatus(Context context, boolean isHealthOk) {
        Intent intent = new Intent(NETWORK_HEALTH_CHANGED_ACTION);
        intent.putExtra(NETWORK_HEALTH_EXTRA, isHealthOk);
        // A local broadcast reaches only receivers registered in this process, such as the one
        // DeviceNetworkStatus registers.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
