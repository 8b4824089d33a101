package com.zennorex.active.shield.engine.app;

import android.content.Context;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.ThreatSeverity;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns what is known about an installed app into an AppThreat: VirusTotal counts measured against
 * the VT ratio, the signing certificates the app is published with, a verdict on its binary. The
 * check methods return null when the app is not a threat.
 *
 * The raw results of the App-Insight sources are JSON objects:
 * googleplayprocessor {"certificates": ["<sha1 of a signing certificate>", ...]} (the app as
 * published on Google Play), virustotal {"positives": n, "total": m}, deepthinker
 * {"malicious": true|false, "family": "...", "description": "..."}.
 */
public class AppCheck {

    private static final String GOOGLE_PLAY_PROCESSOR = "googleplayprocessor";
    private static final String VIRUS_TOTAL = "virustotal";
    private static final String DEEP_THINKER = "deepthinker";

    protected Context mContext;
    private float mVTRatio;

    /**
     * An app counts as malicious when at least vtRatio of the VirusTotal engines that scanned it
     * flag it, for example 0.3 and 18 of 60.
     */
    public AppCheck(Context context, float vtRatio) {
        mContext = context;
        mVTRatio = vtRatio;
    }

    protected AppThreat checkRepackaged(App app, String rawResult) {
        JSONObject result = parse(rawResult);
        if (result == null) {
            return null;
        }
        JSONArray certificates = result.optJSONArray("certificates");
        if (certificates == null) {
            return null;
        }
        List<String> knownCertificates = new ArrayList<>();
        for (int i = 0; i < certificates.length(); i++) {
            knownCertificates.add(certificates.optString(i));
        }
        return checkSigningCertificates(app, knownCertificates, GOOGLE_PLAY_PROCESSOR);
    }

    protected AppThreat checkVTMalicious(App app, String rawResult) {
        JSONObject result = parse(rawResult);
        if (result == null) {
            return null;
        }
        return checkMalware(app, false, result.optInt("positives", 0), result.optInt("total", 0),
                VIRUS_TOTAL, null, null);
    }

    protected AppThreat checkDeepThinker(App app, String rawResult) {
        JSONObject result = parse(rawResult);
        if (result == null) {
            return null;
        }
        return checkMalware(app, result.optBoolean("malicious", false), 0, 0, DEEP_THINKER,
                result.optString("description", null), result.optString("family", null));
    }

    /**
     * A MALWARE threat when the app is known malicious or its VirusTotal counts reach the ratio. A
     * total of 0 never reaches it.
     */
    protected AppThreat checkMalware(App app, boolean malicious, int vtPositives, int vtTotal,
                                     String convictedBy, String description, String family) {
        boolean overRatio = vtTotal > 0 && ((float) vtPositives / vtTotal) >= mVTRatio;
        if (!malicious && !overRatio) {
            return null;
        }
        AppThreat threat = new AppThreat(app);
        threat.setThreatType(ThreatType.MALWARE);
        threat.setSeverity(ThreatSeverity.HIGH);
        threat.setMalicious(true);
        threat.setVtPositives(vtPositives);
        threat.setVtTotal(vtTotal);
        threat.setConvictedBy(convictedBy);
        threat.setDescription(description);
        threat.setFamily(family);
        return threat;
    }

    /**
     * An APP_REPACKAGED threat when the app is signed with none of the certificates it is known to
     * be published with. Nothing is decided without known certificates or without the app's own.
     */
    protected AppThreat checkSigningCertificates(App app, List<String> knownCertificates, String convictedBy) {
        if (knownCertificates.isEmpty() || app.getCertificateHash() == null) {
            return null;
        }
        for (String certificate : app.getCertificateHash()) {
            for (String knownCertificate : knownCertificates) {
                if (certificate != null && certificate.equalsIgnoreCase(knownCertificate)) {
                    return null;
                }
            }
        }
        AppThreat threat = new AppThreat(app);
        threat.setThreatType(ThreatType.APP_REPACKAGED);
        threat.setSeverity(ThreatSeverity.HIGH);
        threat.setConvictedBy(convictedBy);
        return threat;
    }

    /**
     * Null for a result that is not a JSON object; the error is logged.
     */
    private JSONObject parse(String rawResult) {
        try {
            return new JSONObject(rawResult);
        } catch (JSONException e) {
            KLog.e(e);
            return null;
        }
    }
}
