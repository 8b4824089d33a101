/*
 * Builds a security summary from the stored Active Shield events. summarize reads every event
 * once, counts the threats that are not silent by their policy severity, and sorts each event into
 * network, application or device lists of metadata JSON. It then asks TrustScore for a numeric
 * score and derives a risk colour and a threat-level word. The getters only report what the last
 * summarize call left in the fields. Before summarize runs they give 0, an empty level and
 * "#000000", and the three lists are only ever appended to.
 */
package com.zennorex.active.shield.model;

import android.content.Context;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreatSummary {

    private Context mContext;
    /**
     * Set once an event of that category is seen; summarize never clears them.
     */
    private boolean mNetworkThreat = false;
    private boolean mApplicationThreat = false;
    private boolean mIntegrityThreat = false;
    /**
     * Packed ARGB colour int read from resources; getRiskColor strips the alpha byte from it.
     */
    private int mRiskColor;
    private String mThreatLevel = "";
    private float mScore;
    private TrustScore mTrustScore;
    /**
     * Each array gets one EventMetaData object per matching event, unless that object has no keys;
     * getThreatData exposes all three.
     */
    private JSONArray mApplicationThreatData;
    private JSONArray mNetworkThreatData;
    private JSONArray mDeviceThreatData;


    /**
     * The TrustScore gets the same context, which it needs for its memory lookup; the three lists
     * start empty.
     */
    public ThreatSummary(Context context) {
        mContext = context;
        mTrustScore=new TrustScore(context);
        mApplicationThreatData = new JSONArray();
        mNetworkThreatData = new JSONArray();
        mDeviceThreatData = new JSONArray();
    }

    /**
     * An event's policy decides only whether it is counted, while its type alone decides its
     * category, so a silent threat still lands in a list. Types in none of the three groups affect
     * only the counts and the score.
     */
    public void summarize() throws JSONException {
        ArrayList<ActiveShieldEvent> events = ActiveShieldEventRoutines.GetAllEvents(false);
        int lowPerSeverity = 0;
        int mediumPerSeverity = 0;
        int highPerSeverity = 0;
        for (int i = 0; i < events.size(); i++) {
            Threat threat = Shield.getInstance().getPolicy().getThreatPolicy
                    (events.get(i).getEventType());
            // Events with no policy entry are skipped entirely, as in DeviceThreatLoader:
            // EventMetaData would read the missing entry. Silent threats are left out of the
            // severity counts, but they are still placed in the category lists below.
            if (threat == null) continue;
            // Severity is a string compared with the enum's toString; a value matching none of the
            // three is counted nowhere.
            if (!threat.action.equals(Threat.Action.SILENT.toString())) {
                if (threat.severity.equals(Threat.Severity.LOW.toString())) {
                    lowPerSeverity++;
                } else if (threat.severity.equals(Threat.Severity.MEDIUM.toString())) {
                    mediumPerSeverity++;
                } else if (threat.severity.equals(Threat.Severity.HIGH.toString())) {
                    highPerSeverity++;
                }
            }

            // Network types come first in the else-if chain, so each event goes into at most one
            // of the three lists.
            if (events.get(i).getEventType() == EventType.NETWORK_MITM ||
                    events.get(i).getEventType() == EventType.ARP_SPOOFING ||
                    events.get(i).getEventType() == EventType.ICMP_REDIRECT ||
                    events.get(i).getEventType() == EventType.MALICIOUS_IP ||
                    events.get(i).getEventType() == EventType.CAPTIVE_PORTAL ||
                    events.get(i).getEventType() == EventType.NETWORK_SSL_STRIPPING ||
                    events.get(i).getEventType() == EventType.NETWORK_CONTENT_MANIPULATION ||
                    events.get(i).getEventType() == EventType.PINEAPPLE_WIFI ||
                    events.get(i).getEventType() == EventType.WIFI_CONNECTION ||
                    events.get(i).getEventType() == EventType.ROUGE_WIFI ||
                    events.get(i).getEventType() == EventType.FAKE_CORPORATE_WIFI ||
                    events.get(i).getEventType() == EventType.PORT_SCANNING ||
                    events.get(i).getEventType() == EventType.UNSECURE_WIFI
                    ) {
                mNetworkThreat = true;
                JSONObject jObject = new EventMetaData(mContext, events.get(i)).obtain();
                // Objects with no keys are dropped, so a list can be shorter than the number of
                // events in its category.
                if (jObject.keys().hasNext()) mNetworkThreatData.put(jObject);

            } else if (events.get(i).getEventType() == EventType.APP_REPACKAGED ||
                    events.get(i).getEventType() == EventType.MALWARE ||
                    events.get(i).getEventType() == EventType.THIRD_PARTY_STORES ||
                    events.get(i).getEventType() == EventType.APP_BLACK_LIST ||
                    events.get(i).getEventType() == EventType.EXCESSIVE_PERMISSION ||
                    events.get(i).getEventType() == EventType.LEAKY_APP) {
                mApplicationThreat = true;
                JSONObject jObject = new EventMetaData(mContext, events.get(i)).obtain();
                if (jObject.keys().hasNext()) mApplicationThreatData.put(jObject);

            } else if (events.get(i).getEventType() == EventType.ROOT ||
                    events.get(i).getEventType() == EventType.UNKNOWN_SOURCE_INSTALLATION ||
                    events.get(i).getEventType() == EventType.USB_DEBUGGING_ENABLED ||
                    events.get(i).getEventType() == EventType.DEV_MODE_ENABLED ||
                    events.get(i).getEventType() == EventType.FAKE_SSL_CERTIFICATES ||
                    events.get(i).getEventType() == EventType.DEVICE_ADMIN_LIST ||
                    events.get(i).getEventType() == EventType.DEVICE_ENCRYPTED ||
                    events.get(i).getEventType() == EventType.SCREEN_PASS_CODE_NOT_PRESENT ||
                    events.get(i).getEventType() == EventType.OUT_OF_DATE_OS ||
                    events.get(i).getEventType() == EventType.STAGE_FRIGHT ||
                    events.get(i).getEventType() == EventType.SE_LINUX_SECURITY ||
                    events.get(i).getEventType() == EventType.DEVICE_ACCESSIBILITY_OPTION) {
                mIntegrityThreat = true;
                JSONObject jObject = new EventMetaData(mContext, events.get(i)).obtain();
                if (jObject.keys().hasNext()) mDeviceThreatData.put(jObject);

            }
        }
        // The full event list is passed, events without a policy included; score skips those
        // itself.
        mScore = mTrustScore.score(events);


        // The risk value describes the trust level: any high-severity threat means low trust
        ActiveShieldRisk risk;
        // Same rule as TrustScore.getActiveShieldRisk. For example, one MEDIUM and two LOW with no
        // HIGH give MEDIUM, and no counted threats at all give HIGH.
        if (highPerSeverity >= 1) {
            risk = ActiveShieldRisk.LOW;
        } else if (mediumPerSeverity >= 1 || lowPerSeverity >= 1) {
            risk = ActiveShieldRisk.MEDIUM;
        } else {
            risk = ActiveShieldRisk.HIGH;
        }
        // The threat-level word is the inverse of the risk value: LOW trust shows "High" and HIGH
        // trust shows "Low". The UNKNOWN branch sets only the grey colour and leaves mThreatLevel
        // as it was.
        switch (risk) {
            case UNKNOWN:
                mRiskColor = mContext.getResources().getColor(android.R.color.darker_gray);
                break;
            case LOW:
                mRiskColor = mContext.getResources().getColor(R.color.low_trust_card_color_dark);
                mThreatLevel = "High";
                break;
            case MEDIUM:
                mRiskColor = mContext.getResources().getColor(R.color.medium_trust_card_color_dark);
                mThreatLevel = "Medium";
                break;
            case HIGH:
                mRiskColor = mContext.getResources().getColor(R.color.high_trust_card_color_dark);
                mThreatLevel = "Low";
                break;
        }
    }

    public float getRiskScore() {
        return mScore;
    }

    public String getRiskColor() {
        // Masks off the alpha byte and prints six uppercase hex digits, e.g. 0xFF2E7D32 becomes
        // "#2E7D32".
        return String.format("#%06X", (0xFFFFFF & mRiskColor));
    }

    public int getRiskColorInHex() {
        // Returns the packed int exactly as read from resources, alpha included, not a hex string.
        return mRiskColor;
    }

    public String getThreatLevel() {
        return mThreatLevel;
    }

    public JSONObject getThreatData() {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("application_threat", mApplicationThreatData);
            resultObject.put("network_threat", mNetworkThreatData);
            resultObject.put("device_threat", mDeviceThreatData);
        } catch (JSONException e) {
            // The exception is only printed, so the caller still receives an object, possibly
            // missing the keys after the failing one.
            e.printStackTrace();
        }
        return resultObject;
    }
}
