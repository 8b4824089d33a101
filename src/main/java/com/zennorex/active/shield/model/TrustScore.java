/*
 * Turns a list of events into a trust score between 8 and 98 and into a coarse risk level. score
 * starts at 98 and subtracts a fixed penalty for each event whose policy exists and is not silent.
 * It then adds a memory factor taken from ActivityManager and clamps the total.
 * getActiveShieldRisk classifies a list by the highest severity present and does not touch the
 * score. Both read each event's policy through Shield.getInstance().getPolicy().
 */
package com.zennorex.active.shield.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;

import java.util.ArrayList;

public class TrustScore {

    /**
     * Penalties are negative ints added to the running score. A repeated event type is charged
     * once per occurrence, so three UNSECURE_WIFI events cost 105.
     */
    public static final int WIFI_CONNECTION = -35;
    public static final int UNSECURE_WIFI_1 = -35;
    private static final int ROUGE_WIFI_VAL = -10;
    private static final int PINEAPPLE = -35;
    private static final int FAKE_CORPORATE_APP_VAL = -30;

    private static final int APP_REPACKAGE = -50;
    private static final int APP_BLACK_LIST_VAL = -30;
    private static final int THIRD_PARTY_STORES_VAL = -15;


    /**
     * ROOT, WIFI_CONNECTION, CAPTIVE_PORTAL and MALWARE share names with EventType constants. In
     * score's switch the case labels resolve to the enum, and the right-hand sides resolve to
     * these int fields.
     */
    public static final int ROOT = -84;
    private static final int INSTALLATION_FROM_UNKNOWN_SOURCES = -15;
    private static final int USB_DEBUGGING = -15;
    private static final int DEV_ON = -15;
    private static final int FAKE_SSL = -15;
    private static final int DEVICE_ENCRYPTION_VAL = -15;
    private static final int SCREEN_PASS_CODE_VAL = -10;
    private static final int OUTDATED_OS_VAL = -5;
    private static final int STAGE_FRIGHT_VAL = -63;
    private static final int SE_LINUX_SECURITY_VAL = -30;
    private static final int APP_WITH_ACCESS_ABILITY_OPTION = -15;
    private static final int DEVICE_ADMIN_VAL = -5;

    private static final int SSL_STRIP = -63;
    private static final int CONTENT_MANIPULATION = -53;
    private static final int MITM_TRUST = -63;
    private static final int MALICIOUS_NETWORK = -63;
    private static final int EXCESSIVE_PERMISSION_VAL = -20;
    private static final int LEAKY_APP_VAL = -30;
    private static final int PORT_SCANNING_VAL = -20;
    public static final int CAPTIVE_PORTAL = -35;


    /**
     * Both the starting value and the upper clamp of score.
     */
    public static final int MAX_SCORE = 98;

    public static final int MALWARE = -40;

    private Context mContext;

    public TrustScore(Context context) {
        mContext = context;
    }

    /**
     * Example: ROOT plus USB_DEBUGGING_ENABLED gives 98 - 84 - 15 = -1. A memory factor of, say,
     * 0.4 makes it -0.6, which is then raised to the floor of 8.
     */
    public float score(ArrayList<ActiveShieldEvent> events) {
        int score = MAX_SCORE;
        for (int i = 0; i < events.size(); i++) {
            Threat threat = Shield.getInstance().getPolicy().getThreatPolicy
                    (events.get(i).getEventType());
            // Events without a policy or with a silent action leave the score unchanged, and so do
            // event types with no case below.
            if (threat != null && !threat.action.equals(Threat.Action.SILENT.toString())) {
                switch (events.get(i).getEventType()) {
                    case NETWORK_MITM:
                        score += MITM_TRUST;
                        break;
                    case NETWORK_SSL_STRIPPING:
                        score += SSL_STRIP;
                        break;
                    case MALICIOUS_IP:
                        score += MALICIOUS_NETWORK;
                        break;
                    case WIFI_CONNECTION:
                        score += WIFI_CONNECTION;
                        break;
                    case ROUGE_WIFI:
                        score += ROUGE_WIFI_VAL;
                        break;
                    case APP_REPACKAGED:
                        score += APP_REPACKAGE;
                        break;
                    case MALWARE:
                        score += MALWARE;
                        break;
                    case APP_BLACK_LIST:
                        score += APP_BLACK_LIST_VAL;
                        break;
                    case UNKNOWN_SOURCE_INSTALLATION:
                        score += INSTALLATION_FROM_UNKNOWN_SOURCES;
                        break;
                    case USB_DEBUGGING_ENABLED:
                        score += USB_DEBUGGING;
                        break;
                    case DEV_MODE_ENABLED:
                        score += DEV_ON;
                        break;
                    case THIRD_PARTY_STORES:
                        score += THIRD_PARTY_STORES_VAL;
                        break;
                    case ROOT:
                        score += ROOT;
                        break;
                    case DEVICE_ADMIN_LIST:
                        score += DEVICE_ADMIN_VAL;
                        break;
                    case CAPTIVE_PORTAL:
                        score += CAPTIVE_PORTAL;
                        break;
                    case PINEAPPLE_WIFI:
                        score += PINEAPPLE;
                        break;
                    case DEVICE_ENCRYPTED:
                        score += DEVICE_ENCRYPTION_VAL;
                        break;
                    case SCREEN_PASS_CODE_NOT_PRESENT:
                        score += SCREEN_PASS_CODE_VAL;
                        break;
                    case OUT_OF_DATE_OS:
                        score += OUTDATED_OS_VAL;
                        break;
                    case UNSECURE_WIFI:
                        score += UNSECURE_WIFI_1;
                        break;
                    case FAKE_CORPORATE_WIFI:
                        score += FAKE_CORPORATE_APP_VAL;
                        break;
                    case NETWORK_CONTENT_MANIPULATION:
                        score += CONTENT_MANIPULATION;
                        break;
                    case FAKE_SSL_CERTIFICATES:
                        score += FAKE_SSL;
                        break;
                    case DEVICE_ACCESSIBILITY_OPTION:
                        score += APP_WITH_ACCESS_ABILITY_OPTION;
                        break;
                    case STAGE_FRIGHT:
                        score += STAGE_FRIGHT_VAL;
                        break;
                    case SE_LINUX_SECURITY:
                        score += SE_LINUX_SECURITY_VAL;
                        break;
                    case EXCESSIVE_PERMISSION:
                        score += EXCESSIVE_PERMISSION_VAL;
                        break;
                    case LEAKY_APP:
                        score += LEAKY_APP_VAL;
                        break;
                    case PORT_SCANNING:
                        score += PORT_SCANNING_VAL;
                        break;
                }

            }

        }
        // The memory factor is a fraction added after all penalties. With no penalties, 98 plus
        // 0.4 exceeds MAX_SCORE and is cut back to 98, so a fractional part survives only between
        // the clamps.
        float newScore=score+memoryFactor(mContext);
        // The floor of 8 holds however many penalties pile up.
        if (newScore < 8) {
            return 8;
        }else if(newScore > MAX_SCORE){
            return MAX_SCORE;
        }
        return newScore;
    }

    /**
     * The if-else below assigns LOW, MEDIUM or HIGH on every path, so those are the only values a
     * caller receives; an empty list gives HIGH.
     */
    public static ActiveShieldRisk getActiveShieldRisk(ArrayList<ActiveShieldEvent> events) {
        ActiveShieldRisk risk = ActiveShieldRisk.UNKNOWN;
        int mediumPerSeverity = 0;
        int highPerSeverity = 0;
        int lowPerSeverity = 0;
        for (int i = 0; i < events.size(); i++) {
            Threat threat = Shield.getInstance().getPolicy().getThreatPolicy
                    (events.get(i).getEventType());
            //Disregard silent threats and events with no policy
            if (threat != null && !threat.action.equals(Threat.Action.SILENT.toString())) {
                //Count only the non-silent threats
                if (threat.severity.equals(Threat.Severity.LOW.toString())) {
                    lowPerSeverity++;
                } else if (threat.severity.equals(Threat.Severity.MEDIUM.toString())) {
                    mediumPerSeverity++;
                } else if (threat.severity.equals(Threat.Severity.HIGH.toString())) {
                    highPerSeverity++;
                }
            }
        }
        // A single HIGH-severity threat outweighs any number of lower ones: one HIGH and ten LOW
        // give LOW trust.
        if (highPerSeverity >= 1) {
            risk = ActiveShieldRisk.LOW;
        } else if (mediumPerSeverity >= 1 || lowPerSeverity >= 1) {
            risk = ActiveShieldRisk.MEDIUM;
        } else {
            risk = ActiveShieldRisk.HIGH;
        }
        return risk;
    }

    /**
     * Gives free memory as a fraction, so more free memory raises the score slightly.
     */
    private static float memoryFactor(Context context){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // 1048576 is bytes per mebibyte. This value is used only by the fallback branch.
        long availableMegs = mi.availMem / 1048576L;
        // MemoryInfo.totalMem exists only from API 16 (JELLY_BEAN). Older devices therefore divide
        // available megabytes by available megabytes plus a fixed 300 instead.
        if(isDeviceAbove16()) {
            // Example: 1.5 GB free of 3 GB total gives 0.5.
            return ((float) mi.availMem / mi.totalMem);
        }else{
            // Example: 600 MB free gives 600 / 900, about 0.67.
            return ((float) availableMegs / (availableMegs + 300));
        }
    }
    /**
     * True on API 16 itself as well as on every later level.
     */
    public static boolean isDeviceAbove16(){
        return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN);
    }
}
