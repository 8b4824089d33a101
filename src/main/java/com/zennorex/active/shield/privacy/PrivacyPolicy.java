/*
 * Keeps a local copy of a server-provided policy text and a flag recording whether it has been
 * shown. The constructor loads any copy saved in app-private storage. fetch() downloads a newer
 * copy at most once per hour, and save() writes it to a file and records the fetch time in private
 * preferences. getPrivacyPolicy() returns the in-memory copy, which stays null until a saved file
 * or a successful fetch supplies non-empty text.
 */
package com.zennorex.active.shield.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicy
{
    private final static String PRIVACY_POLICY_PREF = "privacy_policy.pref";
    private final static String PRIVACY_POLICY_FILE = "privacy_policy.html";
    private final static String SHOWN_KEY = "shown";
    private final static String LAST_FETCHED = "last_fetch";
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    private final static long PRIVACY_POLICY_FETCH_INTERVAL = 1000 * 60 * 60; //Fetch every hour
    private SharedPreferences sharedPreferences;
    private Context mContext;
    private String mServerAddress;
    /**
     * Null until read() finds non-empty saved text or fetch() receives a non-empty "data" value,
     * so callers of getPrivacyPolicy() must handle null.
     */
    private String currentPrivacyPolicy = null;

    public PrivacyPolicy(Context context, String serverAddress)
    {
        mServerAddress = serverAddress;
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences(PRIVACY_POLICY_PREF, Context.MODE_PRIVATE);
        // Loads the saved copy at construction; an I/O failure is only logged, which leaves the
        // policy null.
        try {
            read();
        } catch (IOException e){
            KLog.e(e);
        }
    }


    public boolean isPrivacyPolicyShown()
    {
        return sharedPreferences.getBoolean(SHOWN_KEY, false);
    }

    public void setPrivacyPolicyShown()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOWN_KEY,true);
        editor.apply();
    }
    private long getLastFetchedTime(){
        // -1 marks that no fetch has been saved yet; the current time minus -1 is far above the
        // interval, so the first fetch() goes to the server.
        return sharedPreferences.getLong(LAST_FETCHED, -1);
    }

    public void fetch() {
        // Skips the request when the last save was within the hour; for example, a save 30 minutes
        // ago gives 1,800,000 ms, which is not above 3,600,000. Only save() updates the timestamp,
        // so a failed or empty response leaves the next call free to retry.
        if(System.currentTimeMillis() - getLastFetchedTime() <= PRIVACY_POLICY_FETCH_INTERVAL){
            return;
        }
        try {
            KLog.d("Fetching policy ...");
            BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(mServerAddress + "workspace/privacy", null);
            String responseData = response.response;
            // Only a 200 response is parsed, and its body must be a JSON object whose "data"
            // string holds the policy; a missing or empty value keeps the current copy.
            if(response.responseCode == 200){
                JSONObject jsonObject = new JSONObject(responseData);

                String fetchedPrivacyPolicy = jsonObject.optString("data");
                if(!TextUtils.isEmpty(fetchedPrivacyPolicy)){
                    currentPrivacyPolicy = fetchedPrivacyPolicy;
                    save();
                }
            }
        } catch (IOException | JSONException e) {
            KLog.e(e);
        }
    }

    private void save() throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(mContext.getFilesDir(), PRIVACY_POLICY_FILE));
            outputStream.write(currentPrivacyPolicy.getBytes());
            // The fetch time is stored only after the file write succeeds, so a failed write lets
            // the next fetch() try again.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(LAST_FETCHED,System.currentTimeMillis());
            editor.apply();
        } catch (IOException e){
            KLog.e(e);
            // Rethrown after logging; fetch() catches it as an IOException.
            throw e;
        } finally {
            if(outputStream != null){
                outputStream.close();
            }
        }
    }
    private void read() throws IOException {
        StringBuilder data = new StringBuilder();

        File file = new File(mContext.getFilesDir(), PRIVACY_POLICY_FILE);

        if(!file.exists()){
            return;
        }

        // Lines are appended without their line breaks, so the loaded text is the file's lines
        // joined end to end.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            while (line != null) {
                data.append(line);
                line = reader.readLine();
            }
        } catch (FileNotFoundException e) {
            KLog.e(e);
        }
        // An empty file leaves any earlier value in place rather than storing an empty string.
        if(!data.toString().isEmpty()){
            currentPrivacyPolicy = data.toString();
        }
    }

    public String getPrivacyPolicy()
    {
        return currentPrivacyPolicy;
    }



}
