/*
 * Turns malicious-network broadcasts into phishing threat incidents, limited to one per IP within
 * a time window. onReceive exits unless the shield is activated and the action matches. It then
 * checks the IP's last recorded time in a private SharedPreferences file. When the IP is allowed,
 * it first records the current time, then asks a new ThreatManager to add the incident with the IP
 * and the sending UID.
 */
package com.zennorex.active.shield.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.manage.ThreatManager;

public class PhishingThreatReceiver extends BroadcastReceiver {
    private static final String TAG = "MaliciousThreatReceiver";
    private static final int NOTIFICATION_ID = 1;
    private static final String[] THREATS_CHANNEL = {"id2", "Threats"};
    private static final String IP_PREF = "ip_mal_p"; // shared preference for time based threats
    /**
     * Minimum gap between incidents for the same IP: 30,000 ms.
     */
    private static final int SHOW_INTERVAL_M_SEC = 30 * 1000;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!ActiveShieldApplication.isASActivated(context))
            return;
        if(intent.getAction() == null || !intent.getAction().equals("com.belbefen.poseidon.malicious_network")) {
            return;
        }

        String ip = intent.getStringExtra("ip");
        // The UID defaults to -1 when the extra is absent.
        int uid = intent.getIntExtra("uid", -1);
        if(ShouldSendNotification(context, ip)) {
            // The timestamp is saved before the incident is added, so an exception in
            // ThreatManager still starts the 30-second quiet period.
            SaveIpThreatStatus(context, ip);
            ActiveShieldLocationHelper location = new ActiveShieldLocationHelper(context);
            ThreatManager threatManager = new ThreatManager(context, location);
            threatManager.addPhishingThreatIncident(ip, uid);
        }
    }

    private static void SaveIpThreatStatus(Context context, String ip) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                IP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(ip, System.currentTimeMillis());
        editor.apply();
    }

    private static boolean ShouldSendNotification(Context context, String ip) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                IP_PREF, Context.MODE_PRIVATE);
        long lastTimeShown = sharedPref.getLong(ip, 0);
        // Zero is the default for an IP that was never stored, so the first sighting always
        // passes.
        if(lastTimeShown == 0) return true;
        long currentTime = System.currentTimeMillis();
        // Example: stored 100,000 and now 120,000 gives a gap of 20,000, below 30,000, so no
        // incident is added. At 130,000 the gap equals 30,000 and the check passes.
        if(currentTime - lastTimeShown < SHOW_INTERVAL_M_SEC)
            return false;
        return true;
    }
}
