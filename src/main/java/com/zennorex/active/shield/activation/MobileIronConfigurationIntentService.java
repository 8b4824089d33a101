/*
 * Reads a managed configuration bundle from the config extra and extracts a server address, user
 * and UDID. It applies them through Configuration.configureWithParameters on a new thread. Results
 * go back by starting the service intent the sender supplied in configAppliedIntent or
 * configErrorIntent, restricted to the companion package. Null intents and null actions are only
 * logged.
 */
package com.zennorex.active.shield.activation;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.calveria.log.KLog;

public class MobileIronConfigurationIntentService extends IntentService {
    private final static String TAG = MobileIronConfigurationIntentService.class.getSimpleName();
    private static final String SECURE_APP_PACKAGE = "com.forgepond.locksmith";

    public MobileIronConfigurationIntentService() {
        super("MobileIronConfigurationIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if(action != null) {
                KLog.i(TAG,action);
                String rootAddress = null;
                String user = null;
                String uuid=null;
                Bundle bundleConfig = intent.getBundleExtra("config");
                if (bundleConfig != null ) {
                    // A missing or empty bundle reports failure here. The check after the loop
                    // then does nothing more, because both of its branches need a non-empty bundle
                    // or all three values.
                    if(!bundleConfig.keySet().isEmpty()) {
                        for (String key : bundleConfig.keySet()) {
                            KLog.i(TAG, "key = " + key + " ,  value = " + bundleConfig.getString(key));
                            // Key matching ignores case, and two key names are accepted for the
                            // server. If several keys match, the last one iterated wins, and a
                            // non-string value reads as null.
                            if (key.equalsIgnoreCase("better_server_url") || key.equalsIgnoreCase("better_server")) {
                                rootAddress = bundleConfig.getString(key);
                            }
                            if (key.equalsIgnoreCase("better_user")) {
                                user = bundleConfig.getString(key);
                            }
                            if (key.equalsIgnoreCase("better_udid")) {
                                uuid = bundleConfig.getString(key);
                            }
                        }
                    }else{
                        KLog.e(TAG,"no keys found on server");
                        reportFailure(intent);
                    }
                }else{
                    KLog.e(TAG,"no configuration found on server");
                    reportFailure(intent);
                }
                // All three values are required. A non-empty bundle that lacks any of them reports
                // failure exactly once, through the else branch.
                if (rootAddress != null && user != null && uuid != null) {
                    KLog.i(TAG,"all information obtained");
                    final String server = rootAddress;
                    final String u = user;
                    final String uu = uuid;
                    // Configuration runs on its own thread, and onHandleIntent returns without
                    // waiting for it; success or failure is reported from that thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Configuration configuration = new Configuration(getApplicationContext());
                            boolean isSetup = configuration.configureWithParameters(server,u,uu,true,false);
                            if(isSetup){
                                reportSuccess(intent);
                            }else{
                                reportFailure(intent);
                            }
                        }
                    });
                    t.start();
                }else if (bundleConfig != null && !bundleConfig.keySet().isEmpty()) {
                    KLog.e(TAG,"required configuration keys missing");
                    reportFailure(intent);
                }

            }else{
                KLog.e(TAG,"MobileIron configuration action is NULL :(");
            }
        }else{
            KLog.e(TAG,"MobileIron configuration intent is NULL :(");
        }
    }

    /**
     * Does nothing when the sender supplied no configAppliedIntent.
     */
    private void reportSuccess(Intent intent){
        if(intent != null) {
            Intent aplIntent = intent.getParcelableExtra("configAppliedIntent");
            if (aplIntent != null) {
                aplIntent.setPackage(SECURE_APP_PACKAGE);
                startService(aplIntent);
            }
        }
    }

    private void reportFailure(Intent intent){
        if(intent != null) {
            Intent aplIntent = intent.getParcelableExtra("configErrorIntent");
            if (aplIntent != null) {
                // Every failure case sends this same fixed error text.
                aplIntent.putExtra("errorString", "Unable to setup Active Shield Properly");
                aplIntent.setPackage(SECURE_APP_PACKAGE);
                startService(aplIntent);
            }
        }
    }
}
