/*
 * Runs the malicious-IP database refresh on an IntentService worker thread.
 * UpdateMaliciousNetworkDB starts the service with its own action, and onHandleIntent ignores any
 * other action. The handler asks the company server for a download location and builds a
 * MaliciousIPs with that location, or with null when the server does not answer 200. It then
 * downloads and updates the database. IO, loader and JSON failures are logged and end the run.
 */
package com.zennorex.active.shield.network.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.exception.BetterLoaderException;
import com.zennorex.active.shield.engine.network.malicious.MaliciousIPs;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.calveria.log.KLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UpdateMaliciousNetworkDatabaseIntentService extends IntentService {

    /**
     * Action set by UpdateMaliciousNetworkDB; intents without it are ignored.
     */
    private static final String ACTION_UPDATE_MALICIOUS_NETWORK_DB = "com.zennorex.active.shield.network.data.action.UPDATE_MAL";


    private static final String TAG = UpdateMaliciousNetworkDatabaseIntentService.class.getSimpleName();

    public UpdateMaliciousNetworkDatabaseIntentService() {
        super("UpdateMaliciousNetworkDatabaseIntentService");
    }

    public static void UpdateMaliciousNetworkDB(Context context) {
        Intent intent = new Intent(context, UpdateMaliciousNetworkDatabaseIntentService.class);
        intent.setAction(ACTION_UPDATE_MALICIOUS_NETWORK_DB);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may pass a null intent when the service is restarted, so it is checked
        // first.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_MALICIOUS_NETWORK_DB.equals(action)) {
                try {
                    handleActionUpdateMaliciousNetworkDatabase();
                } catch (IOException | BetterLoaderException | JSONException e) {
                    KLog.e(TAG, e);
                }
            }
        }
    }

    /**
     * Handles the malicious network database update in the background thread.
     */
    private void handleActionUpdateMaliciousNetworkDatabase() throws IOException, BetterLoaderException, JSONException {
        // The endpoint is the company server address with /workspace/mal_ip appended; the null
        // second argument goes to BetterURLLoader unchanged.
        BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(CompanyInfo.getCompanyServerAddress(getApplicationContext()) + "/workspace/mal_ip", null);
        MaliciousIPs malicious = null;
        if (response.responseCode == 200) {
            // A 200 body must be a JSON object with a string url field; otherwise JSONException
            // ends the update before any download.
            JSONObject object = new JSONObject(response.response);
            String path = object.getString("url");
            malicious = new MaliciousIPs(getApplicationContext(), path);
        }else {
            // A non-200 code still goes on to download and updateDB, with MaliciousIPs given a
            // null path.
            malicious = new MaliciousIPs(getApplicationContext(), null);
        }
        // updateDB runs on the same thread right after download returns.
        malicious.download();
        malicious.updateDB();
    }

}
