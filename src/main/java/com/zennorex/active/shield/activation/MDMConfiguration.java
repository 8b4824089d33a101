/*
 * Talks to a server rooted at the constructor's address to recover a device's UDID and user email,
 * and to fetch a company server address. Each network method builds a URL from that root and calls
 * BetterURLLoader. On HTTP 200 it parses the JSON into the shared mDeviceId and mUserId fields,
 * which callers then read through getDeviceId and getUserId. The network methods are synchronized,
 * so only one call at a time writes these fields; the getters are not synchronized.
 */
package com.zennorex.active.shield.activation;

import android.text.TextUtils;
import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.calveria.log.KLog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMConfiguration {
    /**
     * Stays null until a recovery call gets a 200 response carrying Udid.
     */
    private String mDeviceId = null;
    private String mUserId = null;
    private String mRootAddress = null;

    public MDMConfiguration(String rootAddress) {
        mRootAddress = rootAddress;
    }

    /**
     * Both query values are appended as given. On a 200 response, getString throws JSONException
     * if Udid or UserEmailAddress is absent, and a missing Udid throws before either field
     * changes.
     */
    public synchronized void obtain(String macAddress, String serialNumber) throws IOException, JSONException {
        String URL = mRootAddress + "/api/v1/device/recover_udid?macaddress=" + macAddress + "&serialnumber=" + serialNumber;
        KLog.d(URL);
        BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(URL, null);
        KLog.d(response.response);
        // Any other status returns quietly with the fields unchanged, so the caller has to inspect
        // the getters to learn the outcome.
        if (response.responseCode == 200) {
            JSONObject obj = new JSONObject(response.response);
            mDeviceId = obj.getString("Udid");
            mUserId = obj.getString("UserEmailAddress");
        }
    }

    public synchronized void obtainMobileIron(String identifier, String serialNumber) throws IOException, JSONException {
        String URL = mRootAddress + "/api/v1/device/recover_udid_mobile_iron?identifier=" + identifier + "&serial_number=" + serialNumber;
        BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.Load(URL, null);
        if (response.responseCode == 200) {
            JSONObject obj = new JSONObject(response.response);
            mDeviceId = obj.getString("Udid");
            mUserId = obj.getString("UserEmailAddress");
        }
    }

    /**
     * Sends a JSON body instead of query parameters, and mac_address is always empty. Returns the
     * URL field, or null when the status is not 200 or that field is empty. The device and user
     * ids are still updated on any 200 response that carries them.
     */
    public synchronized String obtainConfiguration(String udid, String userId, String serialNumber, String type) throws IOException, JSONException {
        String URL = mRootAddress + "/api/v2/workspace/recover_company_info";
        JSONObject obj = new JSONObject();
        obj.put("udid", udid);
        obj.put("user_id", userId);
        obj.put("mac_address", "");
        obj.put("serial_number", serialNumber);
        obj.put("mdm_type", type);
        KLog.d(obj.toString());
        BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(URL, obj.toString(), BetterURLLoader.JSON, null);
        KLog.d(response.response);
        KLog.d("yes..." + URL);
        if (response.responseCode == 200) {
            // Reuses obj for the parsed response. getString throws if Udid, UserEmailAddress or
            // URL is missing, so both ids can already be set when a missing URL throws.
            obj = new JSONObject(response.response);
            mDeviceId = obj.getString("Udid");
            mUserId = obj.getString("UserEmailAddress");
            String serverAddress =  obj.getString("URL");
            if(!TextUtils.isEmpty(serverAddress)){
                return serverAddress;
            }
        }
        return null;
    }

    /**
     * Unlike the other methods, this catches JSON and IO failures and reports them in the returned
     * pair. The first value is true only when a non-empty server address came back, and the second
     * is that address or null.
     */
    public synchronized Pair<Boolean,String> obtainWorkConfiguration(String profileId){
        KLog.d("fetching profile data with work profile id --> " + profileId);
        final String URL = mRootAddress + "/api/v1/device/fetch_managed_profile_data";
        boolean didObtainSuccessfully = false;
        String serverAddress = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("profile_group_id", profileId);
            BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(URL, obj.toString(), BetterURLLoader.JSON, null);
            KLog.d(response.response);
            KLog.d(response.responseCode);
            if (response.responseCode == 200) {
                JSONArray jsonArray = new JSONArray(response.response);
                // Only the first array element is read. An empty array returns (false, null) and
                // leaves mUserId untouched.
                if(jsonArray.length() > 0){
                    JSONObject personalProfileData = jsonArray.getJSONObject(0);
                    // mUserId is overwritten here even when the address check below fails, and
                    // becomes null when user_email is absent.
                    this.mUserId = personalProfileData.optString("user_email",null);
                    String address = personalProfileData.optString("server_address",null);
                    // A JSON null makes optString return the text "null", which is not empty, so
                    // isNull is checked as well.
                    if (!TextUtils.isEmpty(address) && !personalProfileData.isNull("server_address")) {
                        serverAddress = address;
                        didObtainSuccessfully = true;
                        KLog.d(String.format("personal profile values -> %s, %s",serverAddress,this.mUserId));
                    }
                }
            }
        } catch (JSONException | IOException e) {
            didObtainSuccessfully = false;
            serverAddress = null;
            KLog.e(e);
        }
        return new Pair<>(didObtainSuccessfully,serverAddress);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUserId() {
        return mUserId;
    }
}
