package com.zennorex.active.shield.engine.device.root;

import com.calveria.log.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload of a SafetyNet attestation (the middle part of its JWS), with the fields the root
 * check reads. A field the payload lacks reads as null or false.
 */
public class SafetyNetResponse {
    private String nonce;
    private String apkPackageName;
    private boolean ctsProfileMatch;
    private boolean basicIntegrity;

    private SafetyNetResponse() {
    }

    /**
     * @param decodedJsonPayload - the payload as JSON text.
     * @return the response, or null when the text is not a JSON object.
     */
    public static SafetyNetResponse parse(String decodedJsonPayload) {
        try {
            JSONObject root = new JSONObject(decodedJsonPayload);
            SafetyNetResponse response = new SafetyNetResponse();
            response.nonce = root.optString("nonce", null);
            response.apkPackageName = root.optString("apkPackageName", null);
            response.ctsProfileMatch = root.optBoolean("ctsProfileMatch", false);
            response.basicIntegrity = root.optBoolean("basicIntegrity", false);
            return response;
        } catch (JSONException e) {
            KLog.e(e);
            return null;
        }
    }

    public String getNonce() {
        return nonce;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    @Override
    public String toString() {
        return "SafetyNetResponse{nonce='" + nonce + "', apkPackageName='" + apkPackageName
                + "', ctsProfileMatch=" + ctsProfileMatch + ", basicIntegrity=" + basicIntegrity + "}";
    }
}
