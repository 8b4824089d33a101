/*
 * Builds the JSON payload that describes one ActiveShieldEvent. The constructor captures the OS
 * release and a device UUID once. Each obtain() call then creates a new JSONObject holding a
 * message built by ThreatMessage, the event id under "uuid", and a "type" read from the matching
 * entry of the current Shield policy. Several network-related types add "wifissid" from
 * extraDataOne, MALWARE and MALICIOUS_IP add it as an empty string, APP_REPACKAGED puts
 * extraDataOne under "bundleid" instead, and the remaining types add neither key.
 */
package com.zennorex.active.shield.model;

import android.content.Context;
import android.os.Build;

import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.ThreatMessage;
import com.zennorex.active.shield.utils.BetterDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMetaData {

    private Context mContext;
    private ActiveShieldEvent activeShieldEvent;
    private String osVersion;
    private String deviceUid;

    public EventMetaData(Context context, ActiveShieldEvent activeShieldEvent) {
        this.activeShieldEvent = activeShieldEvent;
        this.mContext = context;
        // Read once at construction, so repeated obtain() calls on one instance report the same OS
        // release and device id.
        osVersion = Build.VERSION.RELEASE;
        deviceUid = BetterDevice.GetDeviceUUID(context);
    }

    /**
     * Traced example: an ARP_SPOOFING event with extraDataOne "HomeNet" yields "message", "uuid"
     * set to the event id, "type" from the policy's arpSpoofing entry, and "wifissid" set to
     * "HomeNet". JSONException comes from the put calls.
     */
    public JSONObject obtain() throws JSONException {

        JSONObject dataObj = new JSONObject();


        // The message is built from the event type, the event name, the device id and the OS
        // version captured in the constructor.
        dataObj.put("message", ThreatMessage.GetThreatTitle(mContext, activeShieldEvent.getEventType(), activeShieldEvent.getName(), activeShieldEvent.getName(), deviceUid, osVersion));
        dataObj.put("uuid", activeShieldEvent.getEventId());


        // Event types with no case here leave the object with only "message" and "uuid". A null
        // event type throws NullPointerException at the switch.
        switch (activeShieldEvent.getEventType()) {

            case NETWORK_MITM:
                // The policy is fetched from the Shield singleton on every call, so a policy
                // change made after construction shows up in the next payload.
                dataObj.put("type", Shield.getInstance().getPolicy().getMitm().type);
                // With Android's org.json, putting a null value removes the key, so a null
                // extraDataOne leaves "wifissid" out instead of writing null.
                dataObj.put("wifissid", activeShieldEvent.getExtraDataOne());

                break;
            case ARP_SPOOFING:
                dataObj.put("type", Shield.getInstance().getPolicy().getArpSpoofing().type);
                dataObj.put("wifissid", activeShieldEvent.getExtraDataOne());
                break;

            case NETWORK_SSL_STRIPPING:
                dataObj.put("type", Shield.getInstance().getPolicy().getSslStip().type);
                dataObj.put("wifissid", activeShieldEvent.getExtraDataOne());

                break;
            // For this type, extraDataOne holds the value sent as "bundleid", and no "wifissid"
            // key is written.
            case APP_REPACKAGED:
                dataObj.put("bundleid", activeShieldEvent.getExtraDataOne());
                dataObj.put("type", Shield.getInstance().getPolicy().getRepackagedApp().type);
                break;
            case ROOT:
                dataObj.put("type", Shield.getInstance().getPolicy().getRoot().type);
                break;
            case PINEAPPLE_WIFI:
                dataObj.put("type", Shield.getInstance().getPolicy().getPineapple().type);
                dataObj.put("wifissid", activeShieldEvent.getExtraDataOne());

                break;
            // MALWARE and MALICIOUS_IP always send "wifissid" as an empty string rather than
            // leaving the key out.
            case MALWARE:
                dataObj.put("type", Shield.getInstance().getPolicy().getMaliciousApp().type);
                dataObj.put("wifissid", "");
                break;
            case MALICIOUS_IP:
                dataObj.put("type", Shield.getInstance().getPolicy().getMaliciousIP().type);
                dataObj.put("wifissid", "");
                break;
            case CAPTIVE_PORTAL:
                dataObj.put("type", Shield.getInstance().getPolicy().getCaptivePortal().type);
                dataObj.put("wifissid", activeShieldEvent.getExtraDataOne());
                break;
            // Unlike the other Wi-Fi-related cases above, this one writes no "wifissid" key.
            case WIFI_CONNECTION:
                dataObj.put("type", Shield.getInstance().getPolicy().getWifiConnections().type);
                break;
            case UNKNOWN_SOURCE_INSTALLATION:
                dataObj.put("type", Shield.getInstance().getPolicy().getUnknownSource().type);
                break;
            case USB_DEBUGGING_ENABLED:
                dataObj.put("type", Shield.getInstance().getPolicy().getUsbDebuggable().type);
                break;
            case DEV_MODE_ENABLED:
                dataObj.put("type", Shield.getInstance().getPolicy().getDevModeEnabled().type);
                break;
            case FAKE_SSL_CERTIFICATES:
                dataObj.put("type", Shield.getInstance().getPolicy().getFakeSSLCertificates().type);
                break;
            case THIRD_PARTY_STORES:
                dataObj.put("type", Shield.getInstance().getPolicy().getThirdPartyStores().type);
                break;
            case DEVICE_ADMIN_LIST:
                dataObj.put("type", Shield.getInstance().getPolicy().getDeviceAdmins().type);
                break;
            case DEVICE_ENCRYPTED:
                dataObj.put("type", Shield.getInstance().getPolicy().getDeviceEncrypted().type);
                break;
            case SCREEN_PASS_CODE_NOT_PRESENT:
                dataObj.put("type", Shield.getInstance().getPolicy().getScreenPasscode().type);
                break;
            case ROUGE_WIFI:
                dataObj.put("type", Shield.getInstance().getPolicy().getRougeWiFi().type);
                break;
            case OUT_OF_DATE_OS:
                dataObj.put("type", Shield.getInstance().getPolicy().getOutdatedOS().type);
                break;
            case PORT_SCANNING:
                dataObj.put("type", Shield.getInstance().getPolicy().getPortScanning().type);
                break;
            case STAGE_FRIGHT:
                dataObj.put("type", Shield.getInstance().getPolicy().getStageFright().type);
                break;
            case ICMP_REDIRECT:
                dataObj.put("type", Shield.getInstance().getPolicy().getIcmpRedirect().type);
                dataObj.put("wifissid", activeShieldEvent.getExtraDataOne());

                break;
            case APP_BLACK_LIST:
                dataObj.put("type", Shield.getInstance().getPolicy().getAppBlacklist().type);
                break;
            case EXCESSIVE_PERMISSION:
                dataObj.put("type", Shield.getInstance().getPolicy().getExcessivePermission().type);
                break;
            case SE_LINUX_SECURITY:
                dataObj.put("type", Shield.getInstance().getPolicy().getSeLinuxSecurity().type);
                break;
            case LEAKY_APP:
                dataObj.put("type", Shield.getInstance().getPolicy().getLeakyApp().type);
                break;
            case FAKE_CORPORATE_WIFI:
                dataObj.put("type", Shield.getInstance().getPolicy().getFakeCorporateWiFi().type);
                break;
            case NETWORK_CONTENT_MANIPULATION:
                dataObj.put("type", Shield.getInstance().getPolicy().getContentManipulation().type);
                dataObj.put("wifissid", activeShieldEvent.getExtraDataOne());
                break;
            case DEVICE_ACCESSIBILITY_OPTION:
                dataObj.put("type", Shield.getInstance().getPolicy().getAppsWithAccessibilityOption().type);
                break;
            case UNSECURE_WIFI:
                dataObj.put("type", Shield.getInstance().getPolicy().getUnsecureWiFi().type);
                break;

        }

        return dataObj;
    }
}
