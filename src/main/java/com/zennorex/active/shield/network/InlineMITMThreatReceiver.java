/*
 * Listens for an inline MITM broadcast. When it carries a non-empty domain and a certificate
 * array, it logs the domain at debug level with the certificates joined into one string.
 */
package com.zennorex.active.shield.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calveria.log.KLog;

public class InlineMITMThreatReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() != null && intent.getAction().equals("com.belbefen.poseidon.inline_network_mitm")){
            String domain = intent.getStringExtra("domain");
            String cert[] = intent.getStringArrayExtra("certificate");
            if(!TextUtils.isEmpty(domain) && cert != null){
                StringBuilder builder = new StringBuilder();
                // Every entry is followed by a comma, so the entries a and b log as "a,b,".
                for(String cer : cert){
                    builder.append(cer);
                    builder.append(",");
                }
                KLog.d("sni -> %s with certificate %s is suspicious", domain, builder.toString());
            }
        }
    }
}
