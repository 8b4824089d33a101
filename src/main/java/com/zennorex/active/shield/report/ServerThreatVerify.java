/*
 * Builds one JSON request that reports each threat metadata entry as a violation, posts it to the
 * conviction URL given at construction, and turns the server's per-id verdicts into
 * ConvictionResult objects. Each entry carries its threat type, a UTC timestamp, the device id,
 * the entry id and network and certificate details, all under the tenant and device of the
 * instance. The agent version is looked up once and used both in every entry's extras and in a
 * request header. Verdicts are read only on HTTP 200 and come back in input order; any JSON or IO
 * failure is logged and the results built so far are returned.
 */
package com.zennorex.active.shield.report;

import android.content.Context;
import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.utils.AgentVersionUtil;
import com.zennorex.active.shield.utils.BetterThreatMetadata;
import com.calveria.log.KLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerThreatVerify {

    public static final String SERVER_CONVICTION_CHECK_ENDPOINT =
            "https://threats.vendor.example/violations/bulk_add/";

    private Context mContext;

    private String mCompanyURL, threatConvictionURL;

    private String mUserId;

    private String mDeviceId;

    /**
     * Creates {@code ServerThreatVerify}.
     * @param context The application or activity context.
     * @param companyURL The tenant sent with each request.
     * @param convictionUrl The endpoint the violations are posted to.
     * @param userId The current logged in user identifier.
     * @param deviceId The device identifier.
     */
    public ServerThreatVerify(final Context context, final String companyURL,
                              final String convictionUrl, final String userId, final String deviceId) {
        this.mContext = context;
        this.mCompanyURL = companyURL;
        this.mUserId = userId;
        this.mDeviceId = deviceId;
        this.threatConvictionURL = convictionUrl;
    }

    /**
     * Returns an empty list when the request fails, the status is not 200, or the input is empty;
     * a list shorter than the input means the response lacked one of the ids.
     */
    public ArrayList<ConvictionResult> runServerThreatCheck(final List<BetterThreatMetadata> metadataList) {
        JSONObject object = new JSONObject();
        ArrayList<ConvictionResult>convictionResults = new ArrayList<>();
        String version = AgentVersionUtil.GetAppVersion(mContext);
        // A JSONException while building is only logged, so the request is still posted with
        // whatever fields were added before it.
        try {
            object.put("tenant", this.mCompanyURL);
            object.put("udid", this.mDeviceId);
            object.put("platform", "Android");

            JSONArray violations = new JSONArray();

            for (int count = 0; count < metadataList.size(); count++) {
                // The pattern has no zone field, so the formatter is pinned to UTC and a literal
                // "Z" is appended; a timestamp of 0 ms becomes "1970-01-01T00:00:00Z".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar calendar = Calendar.getInstance(Locale.US);
                // getTimestamp is treated as epoch milliseconds.
                calendar.setTimeInMillis(metadataList.get(count).getTimestamp());
                String timeStamp = sdf.format(calendar.getTime()) + "Z";
                JSONObject violation = new JSONObject();
                violation.put("violation_type", metadataList.get(count).getThreatType());
                violation.put("time_stamp", timeStamp);
                violation.put("udid", this.mDeviceId);
                // This id is the key the response is later looked up by, so it must be unique
                // within the list.
                violation.put("uuid", metadataList.get(count).getId());

                JSONObject extras = new JSONObject();
                extras.put("wifi_ssid", metadataList.get(count).getSSID());
                extras.put("wifi_bssid", metadataList.get(count).getBSSID());
                extras.put("wifi_security", "wifi_security");
                extras.put("gateway_ip_address", metadataList.get(count).getGatewayIpAddress());
                extras.put("gateway_mac_address", metadataList.get(count).getGatewayMacAddress());
                extras.put("subnet_mask", metadataList.get(count).getSubnetMask());
                extras.put("certificate_sha1_hash", metadataList.get(count).getTlsServerCertificateSha1());
                extras.put("caller_agent_version", version);
                violation.put("extras", extras);
                violations.put(violation);
            }
            object.put("violations", violations);
        } catch (JSONException e) {
            KLog.e(e);
        }

        // Headers identify the calling package and agent version alongside the JSON body.
        ArrayList<Pair<String, String>> headerInfo = new ArrayList<Pair<String, String>>();
        headerInfo.add(new Pair<String, String>("X-Caller-PN", mContext.getPackageName()));
        headerInfo.add(new Pair<String, String>("X-Agent-Version", version));

        try {
            BetterURLLoader.BetterURLLoaderResponse response =
                    BetterURLLoader.PostData(threatConvictionURL,
                            object.toString(), BetterURLLoader.JSON, headerInfo);
            KLog.d(response.responseCode);

            // Any other status leaves the result list empty.
            if(response.responseCode == 200) {
                JSONObject jsonResponse = new JSONObject(response.response);
                for (int i = 0; i < metadataList.size(); i++) {
                    // getJSONObject throws when the response has no object for an id, which ends
                    // the loop and returns only the results added before it.
                    JSONObject uuidObject = jsonResponse.getJSONObject(metadataList.get(i).getId());
                    // Each flag defaults to false when the server omits it.
                    boolean isMalicious = uuidObject.optBoolean("convictedByScorpion", false);
                    boolean isSuspicious = uuidObject.optBoolean("suspicious", false);
                    boolean isMl = uuidObject.optBoolean("convictedByMl", false);
                    boolean isCleared = uuidObject.optBoolean("cleared", false);
                    ConvictionResult convictionResult = new ConvictionResult(metadataList.get(i).getId());
                    convictionResult.setConvictedByMl(isMl);
                    convictionResult.setCleared(isCleared);
                    convictionResult.setConvictedByScorpion(isMalicious);
                    convictionResult.setSuspicious(isSuspicious);
                    convictionResults.add(convictionResult);
                }
            }
        } catch (IOException | JSONException e) {
            KLog.e(e);
        }
        return convictionResults;
    }
}
