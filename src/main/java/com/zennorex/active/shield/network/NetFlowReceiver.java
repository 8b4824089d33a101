/*
 * Handles netflow broadcasts: for the netflow action, it logs the matched domain, IP and country
 * of an attached ValidatorResult at debug level.
 */
package com.zennorex.active.shield.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbefen.poseidon.firewall.ValidatorResult;
import com.belbefen.poseidon.model.NetflowEvent;
import com.calveria.log.KLog;

public class NetFlowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() != null && intent.getAction().equals("com.belbefen.poseidon.netflow_network")){
            ValidatorResult vr = intent.getParcelableExtra("validation_result");
            // A missing or null validation_result extra is skipped without logging.
            if(vr != null){
                KLog.d(vr.getMatchingDomain());
                KLog.d(vr.getMatchingIp());
                KLog.d(vr.getMatchingCountry());
            }
        }else{
            NetflowEvent netflowEvent = intent.getParcelableExtra("netflow_event");
        }
    }
}
