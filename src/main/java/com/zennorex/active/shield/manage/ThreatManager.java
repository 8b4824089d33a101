/*
 * Records security incidents as events in the event store, stamped with the policy's severity and,
 * when location reporting is allowed, the device's last known coordinates. The location is read at
 * construction and refreshed before each app incident. App incidents keep the package name plus a
 * JSON block of signing certificates, version and file hash. Phishing incidents resolve the
 * calling uid to an app name, store a MALICIOUS_IP event with a server conviction, and pass
 * RemoveEvent a time one minute later.
 */
package com.zennorex.active.shield.manage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.database.events.DBServerConviction;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;
import com.calveria.log.KLog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreatManager {

    /**
     * Coordinates from the last successful lookup; null until one succeeds, and cleared when
     * reporting is disabled.
     */
    public Double mLatitude;
    public Double mLongitude;
    public boolean validLocationData = false;

    private Context mContext;
    private ActiveShieldLocationHelper mActiveShieldLocationHelper;

    public ThreatManager(Context context, ActiveShieldLocationHelper activeShieldLocationHelper) {
        mContext = context;
        mActiveShieldLocationHelper = activeShieldLocationHelper;
        getLocation();
    }

    /**
     * validLocationData is only ever set here. A later null lookup keeps the earlier coordinates;
     * disabled reporting clears them.
     */
    protected void getLocation() {
        if (Shield.getInstance().getPolicy().isAllowLocationReporting()) {
            Pair<Double, Double> coordinants = mActiveShieldLocationHelper.getLastKnownLocation();
            if (coordinants != null) {
                validLocationData = true;
                mLatitude = coordinants.first;
                mLongitude = coordinants.second;
            }
        } else {
            validLocationData = false;
            mLatitude = null;
            mLongitude = null;
        }
    }

    public void addAppThreatIncident(AppThreat incident, EventType eventType) {
        DBEvent dbEvent = new DBEvent(eventType);
        dbEvent.setName(incident.getApp().getName());
        dbEvent.setTimestamp(System.currentTimeMillis());
        dbEvent.setPackageName(incident.getApp().getPackageName());
        // Extra data one holds the package name so that later scans can match this event back to
        // its threat.
        dbEvent.setExtraDataOne(incident.getApp().getPackageName());
        JSONObject data = new JSONObject();
        // If a put throws, the keys added before it stay and the partial JSON is still stored.
        try {
            data.put("PackageName", incident.getApp().getPackageName());
            JSONArray array = new JSONArray();
            // Each certificate hash becomes one array element, in the order the app reports them.
            for (int i = 0; i < incident.getApp().getCertificateHash().length; i++) {
                array.put(incident.getApp().getCertificateHash()[i]);
            }
            data.put("Signing Certificate", array);

            data.put("Version", incident.getApp().getVersionName());
            data.put("File SHA256", incident.getApp().getSHA256());

        } catch (JSONException e) {
            KLog.e(e);
        }
        dbEvent.setExtraDataTwo(data.toString());

        // Refreshing here picks up any policy change since construction; when the lookup returns
        // null, the previous coordinates are reused.
        getLocation();
        if (validLocationData) {
            dbEvent.setLatitude(mLatitude);
            dbEvent.setLongitude(mLongitude);
            dbEvent.setValidLocation(true);
        }

        dbEvent.setSeverity(Shield.getInstance().getPolicy().getThreatPolicy(eventType).severity);

        ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
    }

    @SuppressWarnings("unused")
    public void addPhishingThreatIncident(String url, int userID) {
        String application = null;
        // A uid of -1 skips the lookup, so the JSON gets no "app" key.
        if (userID != -1) {
            String packageName = mContext.getPackageManager().getNameForUid(userID);
            if (packageName != null) {
                App app = DeviceApps.GetInfo(mContext.getPackageManager(), packageName);
                if (app != null) {
                    application = app.getName();
                }
            }
        }
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("url", url);
            if (!TextUtils.isEmpty(application)) {
                extraData.put("app", application);
            }
        } catch (JSONException e) {
            KLog.e(e);
        }
        sendPhishingLinkToServer(url, extraData);
    }

    private void sendPhishingLinkToServer(String url, JSONObject extraData) {
        long transmissionTime = System.currentTimeMillis();
        Calendar calendarForDeletion = Calendar.getInstance();
        calendarForDeletion.setTimeInMillis(transmissionTime);
        calendarForDeletion = Calendar.getInstance();
        // The removal time is 60000 ms after the transmission time; for example, an event sent at
        // 1000 gives 61000.
        calendarForDeletion.setTimeInMillis(transmissionTime + 60000L);

        DBEvent dbEvent = new DBEvent(EventType.MALICIOUS_IP);
        dbEvent.setName("Phishing Site Blocked " + url);
        dbEvent.setTimestamp(transmissionTime);
        dbEvent.setExtraDataOne(url);
        dbEvent.setExtraDataTwo(extraData.toString());
        dbEvent.setSeverity(Shield.getInstance().getPolicy().getMaliciousIP().severity);

        DBServerConviction serverConviction = new DBServerConviction();
        serverConviction.realmSet$serverRespondedSuccessfully(true);
        serverConviction.realmSet$convictedByScorpion(true);

        // AddEvent returns the new event's key, which is passed straight to RemoveEvent with that
        // later time.
        String pk = ActiveShieldEventRoutines.AddEvent(mContext, dbEvent, serverConviction);
        ActiveShieldEventRoutines.RemoveEvent(mContext, pk, calendarForDeletion.getTime());
    }
}
