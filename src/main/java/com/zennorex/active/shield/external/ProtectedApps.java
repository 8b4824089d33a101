/*
 * Reports one app's protection status to the server and keeps a local record of protected package
 * names. The server root must be set with setAddress before sendProtectedList is called. That
 * method posts a JSON record built from the app, the static DeviceInfo fields and the event type.
 * saveProtectedApp and removeProtectedApp add or drop a package-name key in private preferences.
 */
package com.zennorex.active.shield.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.utils.DeviceInfo;
import com.zennorex.active.shield.model.EventType;
import com.calveria.log.KLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtectedApps {

    private static final String TAG = "ProtectedApps";

    /**
     * Preferences file in which each key is a package name stored with the value true.
     */
    private static final String PROTECTED_APPS_PREF = "protected_apps";

    /**
     * The path "dl/apps" is appended with no separator, so this root must end in a slash.
     */
    private String mRootAddress;
    private String mUdid;
    private SharedPreferences mSharedPreference;

    public ProtectedApps(Context context, String udid) {
        mUdid = udid;
        mSharedPreference = context.getSharedPreferences(PROTECTED_APPS_PREF, Context.MODE_PRIVATE);
    }

    public void setAddress(String address) {
        mRootAddress = address;
    }

    /**
     * Exceptions from JSON building or from the loader propagate to the caller, and the reply body
     * is only logged.
     */
    public void sendProtectedList(App app, boolean isInsideSecure, EventType eventType) throws JSONException, IOException, CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        String url = mRootAddress + "dl/apps";
        // A new formatter is built on each call. It writes UTC time without any zone suffix, in
        // the form yyyy-MM-ddTHH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = sdf.format(Calendar.getInstance().getTime());

        JSONObject json = new JSONObject();

        // The flag picks one fixed pair of message and status: "ok" for a secure environment,
        // otherwise "error".
        if(isInsideSecure) {
            json.put("app_data", "Everything is Okay");
            json.put("status", "ok");
        } else {
            json.put("app_data", "Running in Insecure Environment");
            json.put("status", "error");
        }
        json.put("username", "");
        json.put("os_version", DeviceInfo.os_version);
        json.put("event_type", eventType.toString());
        json.put("udid", mUdid);
        json.put("device_name", DeviceInfo.device_name);
        json.put("app_type", "android");
        json.put("bundle_id", app.getPackageName());
        json.put("time_stamp", formattedDate);

        BetterURLLoader.BetterURLLoaderResponse aLoaderResponse = BetterURLLoader.PostData(url, json.toString(), BetterURLLoader.JSON, null);
        if(aLoaderResponse.response != null) {
            KLog.d(TAG, aLoaderResponse.response);
        }
    }

    public void saveProtectedApp(App app) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        // apply writes in the background, and saving a package that is already present just keeps
        // its value true.
        editor.putBoolean(app.getPackageName(), true);
        editor.apply();
    }

    public void removeProtectedApp(App app) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.remove(app.getPackageName());
        editor.apply();
    }
}
