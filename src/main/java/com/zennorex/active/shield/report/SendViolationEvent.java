/*
 * Builds a violation report as JSON and posts it to the server, returning whether the server saved
 * it. The constructor stores the root address and device id, creates a registration manager and
 * reads a certificate signing request. send() passes every argument straight to sendOnPremise().
 * That method formats the dates in UTC, fills the JSON fields, derives request headers from the
 * body, and posts only when headers are available.
 */
package com.zennorex.active.shield.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.setup.RegistrationManager;
import com.zennorex.active.shield.utils.APIUtils;
import com.zennorex.active.shield.utils.BetterCertUtils;
import com.calveria.log.KLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SendViolationEvent
{
    private String mRootAddress;
    private String mUuid;
    private String mCSR;
    private Context mContext;
    private RegistrationManager mRegistrationManager;


    private static final String TAG = SendViolationEvent.class.getSimpleName();

    public SendViolationEvent(Context context, String rootAddress,String uuid)
    {
        mRootAddress = rootAddress;
        mUuid = uuid;
        mContext = context;
        mRegistrationManager = new RegistrationManager(context,CompanyInfo.getCompanyServerAddress(mContext),CompanyInfo.getUserID(mContext));
        mCSR = new BetterCertUtils(context).getCSR();
    }

    public boolean send(String violationType, String message, String extras, Date timeStamp, Date resolvedDate, String violationUUID, String severity, String aid, int sim, String action, boolean hasLocation, double lat, double lon, int isOverride, Date overrideTimeStamp, int approved, String feedback) throws JSONException, IOException {
       return sendOnPremise(violationType, message, extras, timeStamp, resolvedDate, violationUUID, severity, aid, sim, action, hasLocation, lat, lon, isOverride, overrideTimeStamp, approved, feedback);
    }

    /**
     * Returns false without posting when no headers are produced, and false for any non-200 reply
     * or any reply without a saved status; JSON and I/O errors propagate to the caller.
     */
    private boolean sendOnPremise(String violationType, String message, String extras, Date timeStamp, Date resolvedDate, String violationUUID, String severity, String aid, int sim, String action, boolean hasLocation, double lat, double lon, int isOverride, Date overrideTimeStamp, int approved, String feedback) throws JSONException, IOException
    {
        boolean sentStatus = false;

        String url = mRootAddress + "violation/report";

        // The pattern has no zone field, so "Z" is appended by hand. Setting the UTC zone makes
        // that suffix true whatever the device zone is; for example, a time of 14:05 UTC ends in
        // T14:05:00Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Optional dates become null, and org.json put() with a null value leaves the key out, so
        // resolved_date and override_time_stamp are absent from the body when not given.
        String resolvedDateStr = resolvedDate != null ? sdf.format(resolvedDate) + "Z" : null;
        String overrideTimeStampStr = overrideTimeStamp != null ? sdf.format(overrideTimeStamp) + "Z" : null;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("violation_type", violationType);
        // timeStamp is formatted without a null check, so unlike the two optional dates it is
        // required.
        jsonObject.put("time_stamp", sdf.format(timeStamp) + "Z");
        jsonObject.put("message", message);
        jsonObject.put("uuid", violationUUID);
        jsonObject.put("severity", severity);
        jsonObject.put("aid", aid);
        jsonObject.put("sim", sim);
        jsonObject.put("action", action);
        jsonObject.put("resolved_date", resolvedDateStr);
        jsonObject.put("override", isOverride);
        jsonObject.put("override_time_stamp", overrideTimeStampStr);
        jsonObject.put("approved", approved);
        jsonObject.put("feedback", feedback);

        // The extras field is always present: null or empty input becomes an empty string.
        if (!TextUtils.isEmpty(extras))
        {
            jsonObject.put("extras", extras);
        }
        else
        {
            jsonObject.put("extras", "");
        }

        jsonObject.put("udid", mUuid);
        if (hasLocation)
        {
            //this is a little special, the location is put as a json string that way it can be nested in the final json object
            JSONObject locationObj = new JSONObject();
            locationObj.put("lat", String.valueOf(lat));
            locationObj.put("lon", String.valueOf(lon));
            // Stored as a string that holds JSON, with lat and lon also as strings; for example,
            // 1.5 and -2.0 give {"lat":"1.5","lon":"-2.0"}.
            jsonObject.put("event_location", locationObj.toString());
        }

        // The headers are derived from the same body string that is posted below.
        ArrayList<Pair<String, String>> extra = APIUtils.GetHeader(mContext, jsonObject.toString());

        if (extra != null)
        {
            BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(url, jsonObject.toString(), BetterURLLoader.JSON, extra);

            String responseStr = response.response;
            if (responseStr != null)
            {
                KLog.d(TAG, response.response);

                if (response.responseCode == HttpURLConnection.HTTP_OK)
                {
                    JSONObject json = new JSONObject(responseStr);
                    // has() guards the lookup, so a 200 reply without a status returns false
                    // instead of throwing.
                    if (json.has("status") && json.getString("status").equalsIgnoreCase("saved"))
                    {
                        sentStatus = true;
                    }
                }
            }
        }

        return sentStatus;


    }
}
