/*
 * Turns a detected security event type into what the interface shows for it: a severity string
 * with a matching color resource, and title, body, notification and detail texts. Every lookup
 * goes through the policy held by the Shield singleton at call time, so results follow that policy
 * as soon as it changes. Shield.getInstance().getPolicy() must return a policy, since each method
 * dereferences it without a check. Each text getter takes the policy's text for the event type,
 * falls back to a built-in string resource when that text is missing, empty or the word null, and
 * then fills the placeholders in a fixed order: wifi, app, uid, osv. The class holds no state of
 * its own and every method is static.
 */
package com.zennorex.active.shield.policy;

import android.content.Context;
import android.util.Pair;

import java.util.regex.Matcher;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.model.EventType;

/**
 * Create and format threat messages.
 */
public class ThreatMessage {
	/**
	 * These are regular expressions, not literal tokens, because every caller passes them to
	 * String.replaceAll. The backslashes make the brackets literal. Without them "[wifi]" would be
	 * a character class and would replace each single 'w', 'i' or 'f' in the text. Wifi and app
	 * values are quoted before use as replaceAll replacements and are copied as is. In the other
	 * inserted values, '$' and '\' are interpreted rather than copied as is.
	 */
	public final static String WIFI_PLACE_HOLDER_MESSAGE = "\\[wifi\\]";
    /**
     * Public like the wifi pattern, so code outside this class can match the same app token.
     */
    public final static String APP_PLACE_HOLDER_MESSAGE = "\\[app\\]";
    private final static String OSV_PLACE_HOLDER_MESSAGE = "\\[osv\\]";
    private final static String WIFI_B_SSID_PLACE_HOLDER_MESSAGE = "\\[wifi_b_ssid\\]";
    /**
     * The token here is uid, so policy texts must spell it [uid] for the uuid argument of each
     * text getter to be inserted.
     */
    private final static String UUID_PLACE_HOLDER_MESSAGE = "\\[uid\\]";
    private final static String OSV_PATCH_LEVEL_PLACE_HOLDER_MESSAGE = "\\[os_current_patch\\]";

    /**
     * Maps a severity word to a card color resource, ignoring case: high gives the low-trust
     * color, medium the medium-trust color and low the high-trust color, so the color names
     * describe trust, which runs opposite to severity. Any other word, including an empty string
     * or "critical", falls through to the high-trust color, the same as low. A null severity
     * throws NullPointerException at the first equalsIgnoreCase.
     */
    public static int GetThreatSeverityColor(String severity) {
        if (severity.equalsIgnoreCase("high")) {
            return R.color.low_trust_card_color_dark;
        } else if (severity.equalsIgnoreCase("medium")) {
            return R.color.medium_trust_card_color_dark;
        } else if (severity.equalsIgnoreCase("low")) {
            return R.color.high_trust_card_color_dark;
        }
        return R.color.high_trust_card_color_dark;
    }

    /**
     * Returns the pair (color resource, severity string) for an event type, where the string is
     * the severity field of that type's own policy entry and the color comes from
     * GetThreatSeverityColor. Every case repeats the same two steps with a different policy
     * accessor, so a new event type needs its own case here. An event type without a case makes
     * the method return null, and a null eventType throws NullPointerException at the switch.
     */
    public static Pair<Integer, String> GetThreatSeverity(EventType eventType) {
        String severity;
        switch (eventType) {
            case NETWORK_MITM:
                // Here and in each case below the severity string is passed on as is; if a policy
                // entry has a null severity, GetThreatSeverityColor throws before the pair is
                // built.
                severity = Shield.getInstance().getPolicy().getMitm().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case ARP_SPOOFING:
                severity = Shield.getInstance().getPolicy().getArpSpoofing().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case ICMP_REDIRECT:
                severity = Shield.getInstance().getPolicy().getIcmpRedirect().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case NETWORK_SSL_STRIPPING:
                severity = Shield.getInstance().getPolicy().getSslStip().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case NETWORK_CONTENT_MANIPULATION:
                severity = Shield.getInstance().getPolicy().getContentManipulation().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case APP_REPACKAGED:
                severity = Shield.getInstance().getPolicy().getRepackagedApp().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case ROOT:
                severity = Shield.getInstance().getPolicy().getRoot().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case PINEAPPLE_WIFI:
                severity = Shield.getInstance().getPolicy().getPineapple().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case UNSECURE_WIFI:
                severity = Shield.getInstance().getPolicy().getUnsecureWiFi().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case MALWARE:
                severity = Shield.getInstance().getPolicy().getMaliciousApp().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case MALICIOUS_IP:
                severity = Shield.getInstance().getPolicy().getMaliciousIP().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case CAPTIVE_PORTAL:
                severity = Shield.getInstance().getPolicy().getCaptivePortal().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case WIFI_CONNECTION:
                severity = Shield.getInstance().getPolicy().getWifiConnections().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case UNKNOWN_SOURCE_INSTALLATION:
                severity = Shield.getInstance().getPolicy().getUnknownSource().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case USB_DEBUGGING_ENABLED:
                severity = Shield.getInstance().getPolicy().getUsbDebuggable().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case DEV_MODE_ENABLED:
                severity = Shield.getInstance().getPolicy().getDevModeEnabled().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case FAKE_SSL_CERTIFICATES:
                severity = Shield.getInstance().getPolicy().getFakeSSLCertificates().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case THIRD_PARTY_STORES:
                severity = Shield.getInstance().getPolicy().getThirdPartyStores().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case DEVICE_ADMIN_LIST:
                severity = Shield.getInstance().getPolicy().getDeviceAdmins().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case DEVICE_ENCRYPTED:
                severity = Shield.getInstance().getPolicy().getDeviceEncrypted().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case SCREEN_PASS_CODE_NOT_PRESENT:
                severity = Shield.getInstance().getPolicy().getScreenPasscode().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case ROUGE_WIFI:
                severity = Shield.getInstance().getPolicy().getRougeWiFi().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case OUT_OF_DATE_OS:
                severity = Shield.getInstance().getPolicy().getOutdatedOS().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case PORT_SCANNING:
                severity = Shield.getInstance().getPolicy().getPortScanning().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case STAGE_FRIGHT:
                severity = Shield.getInstance().getPolicy().getStageFright().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case APP_BLACK_LIST:
                severity = Shield.getInstance().getPolicy().getAppBlacklist().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);

            case SYSTEM_EVENT:
                // SYSTEM_EVENT reads no policy entry; its severity is fixed to the text of
                // Threat.Severity.LOW, and the color is the high-trust one unless that text reads
                // high or medium.
                severity = Threat.Severity.LOW.toString();
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case EXCESSIVE_PERMISSION:
                severity = Shield.getInstance().getPolicy().getExcessivePermission().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case SE_LINUX_SECURITY:
                severity = Shield.getInstance().getPolicy().getSeLinuxSecurity().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case LEAKY_APP:
                severity = Shield.getInstance().getPolicy().getLeakyApp().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
            case FAKE_CORPORATE_WIFI:
                severity = Shield.getInstance().getPolicy().getFakeCorporateWiFi().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);

            case DEVICE_ACCESSIBILITY_OPTION:
                severity = Shield.getInstance().getPolicy().getAppsWithAccessibilityOption().severity;
                return new Pair<Integer, String>(GetThreatSeverityColor(severity), severity);
        }
        // Reached only by event types with no case above, so callers must handle a null pair.
        return null;
    }

    /**
     * Built-in title for each event type, read from the context's string resources. An event type
     * with no case keeps the initial empty string, so callers get "" rather than null and the
     * later placeholder replacements change nothing. Used both as the title fallback and as the
     * notification fallback in GetThreatNotificationMessage.
     */
    private static String GetDefaultThreatTitle(Context context, EventType eventType) {
        String title = "";
        switch (eventType) {
            case NETWORK_MITM:
                title = context.getString(R.string.mitm);
                break;
            case ARP_SPOOFING:
                title = context.getString(R.string.arp_spoofing_attack);
                break;
            case ICMP_REDIRECT:
                title = context.getString(R.string.icmp_redirect_attack);
                break;
            case NETWORK_SSL_STRIPPING:
                title = context.getString(R.string.ssl_stip);
                break;
            case NETWORK_CONTENT_MANIPULATION:
                title = context.getString(R.string.content_manipulation);
                break;
            case APP_REPACKAGED:
                title = context.getString(R.string.repackaged_app);
                break;
            case ROOT:
                title = context.getString(R.string.device_rooted);
                break;
            case PINEAPPLE_WIFI:
                title = context.getString(R.string.pineapple_wifi);
                break;
            case UNSECURE_WIFI:
                title = context.getString(R.string.unsecure_wifi);
                break;
            case MALWARE:
                title = context.getString(R.string.malware);
                break;
            case MALICIOUS_IP:
                title = context.getString(R.string.malicious_ip);
                break;
            case CAPTIVE_PORTAL:
                title = context.getString(R.string.captive_portal);
                break;
            case WIFI_CONNECTION:
                title = context.getString(R.string.wifi_connection);
                break;
            case UNKNOWN_SOURCE_INSTALLATION:
                title = context.getString(R.string.unknown_source_installation);
                break;
            case USB_DEBUGGING_ENABLED:
                title = context.getString(R.string.usb_debugging);
                break;
            case DEV_MODE_ENABLED:
                title = context.getString(R.string.dev_mode);
                break;
            case FAKE_SSL_CERTIFICATES:
                title = context.getString(R.string.fake_ssl);
                break;
            case THIRD_PARTY_STORES:
                title = context.getString(R.string.third_party_source);
                break;
            case DEVICE_ADMIN_LIST:
                title = context.getString(R.string.device_admin_);
                break;
            case DEVICE_ENCRYPTED:
                title = context.getString(R.string.not_encrypted);
                break;
            case SCREEN_PASS_CODE_NOT_PRESENT:
                title = context.getString(R.string.screen_pass_code);
                break;
            case ROUGE_WIFI:
                title = context.getString(R.string.rouge_wifi);
                break;
            case OUT_OF_DATE_OS:
                title = context.getString(R.string.outdated_os);
                break;
            case PORT_SCANNING:
                title = context.getString(R.string.port_scanning);
                break;
            case STAGE_FRIGHT:
                title = context.getString(R.string.stage_fright);
                break;
            case APP_BLACK_LIST:
                title = context.getString(R.string.app_black_list);
                break;
            case SYSTEM_EVENT:
                title = context.getString(R.string.system_event);
                break;
            case EXCESSIVE_PERMISSION:
                title = context.getString(R.string.excessive_permission);
                break;
            case SE_LINUX_SECURITY:
                title = context.getString(R.string.se_linux_permission);
                break;
            case LEAKY_APP:
                title = context.getString(R.string.leaky_app);
                break;
            case FAKE_CORPORATE_WIFI:
                title = context.getString(R.string.fake_corporate_wifi);
                break;
            case DEVICE_ACCESSIBILITY_OPTION:
                title = context.getString(R.string.accessibility_apps);
                break;
        }
        return title;
    }

    /**
     * Builds the title shown for an event: the policy's title text if usable, otherwise the
     * built-in title, with placeholders filled. The argument order here is wifi, app, uuid, OS
     * version, while the three other text getters take the OS version before the uuid, so
     * positional calls must follow each signature. A null argument leaves its placeholder
     * unchanged, e.g. a title "Connected to [wifi]" with newWifi null stays exactly that.
     */
    public static String GetThreatTitle(Context context, EventType eventType, String newWifi, String newApp, String uuid,
			String newOSV) {
        String title = null;
    	// getThreatPolicy may return null for an event type; then title stays null and the
    	// built-in title is used.
    	Threat policyArray = Shield.getInstance().getPolicy().getThreatPolicy(eventType);
        if (policyArray != null) {
        	title = policyArray.title;
        }
        // Three cases count as unset and fall back to GetDefaultThreatTitle: null, empty, and the
        // literal text null in any letter case, e.g. "NULL". Any other text, even a single space,
        // is kept.
        if (title == null
                || title.length()==0
                || title.equalsIgnoreCase("null")) {
            title = GetDefaultThreatTitle(context, eventType);
        }

        if (newWifi != null) {
            // Replacements run in order wifi, app, uid, osv over the text produced so far, so a
            // placeholder inside an inserted value is also replaced by a later step. Example:
            // title "Joined [wifi]", newWifi "Cafe [app]", newApp "Mail" gives "Joined Cafe [app]"
            // and then "Joined Cafe Mail". A [wifi] token inside the app name stays, because the
            // wifi step has already run.
            title = title.replaceAll(WIFI_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newWifi));
        }

        if (newApp != null) {
            title = title.replaceAll(APP_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newApp));
        }
        if(uuid != null){
        	// Because this value is not quoted, a '$' that does not start a valid group reference,
        	// or a trailing '\', makes replaceAll throw; e.g. "$1" fails since the pattern has no
        	// groups.
        	title = title.replaceAll(UUID_PLACE_HOLDER_MESSAGE, uuid);
        }
        if (newOSV != null) {
            // Same unquoted insertion for the OS version; a value such as "14.0" has neither '$'
            // nor '\' and is copied unchanged.
            title = title.replaceAll(OSV_PLACE_HOLDER_MESSAGE, newOSV);
        }
        return title;
    }

    /**
     * Built-in body text per event type, used by GetThreatMessage when the policy's message is
     * unset. For ARP_SPOOFING, ICMP_REDIRECT, MALICIOUS_IP, SYSTEM_EVENT, EXCESSIVE_PERMISSION,
     * SE_LINUX_SECURITY, LEAKY_APP and DEVICE_ACCESSIBILITY_OPTION it reads the same resources as
     * GetDefaultThreatTitle, so the default body equals the default title for those types. An
     * event type without a case returns the empty string.
     */
    private static String GetDefaultThreatBodyMessage(Context context, EventType eventType) {
        String message = "";
        switch (eventType) {
            case NETWORK_MITM:
                message = context.getString(R.string.mitm_attack_body);
                break;
            case ARP_SPOOFING:
                message = context.getString(R.string.arp_spoofing_attack);
                break;
            case ICMP_REDIRECT:
                message = context.getString(R.string.icmp_redirect_attack);
                break;
            case NETWORK_SSL_STRIPPING:
                message = context.getString(R.string.ssl_stip_body);
                break;
            case NETWORK_CONTENT_MANIPULATION:
                message = context.getString(R.string.content_manipulation_body);
                break;
            case APP_REPACKAGED:
                message = context.getString(R.string.app_repackaged_body);
                break;
            case ROOT:
                message = context.getString(R.string.root_access_body);
                break;
            case PINEAPPLE_WIFI:
                message = context.getString(R.string.pineapple_body);
                break;
            case UNSECURE_WIFI:
                message = context.getString(R.string.unsecure_wifi_body);
                break;
            case MALWARE:
                message = context.getString(R.string.app_malware_body);
                break;
            case MALICIOUS_IP:
                message = context.getString(R.string.malicious_ip);
                break;
            case CAPTIVE_PORTAL:
                message = context.getString(R.string.captive_portal_body);
                break;
            case WIFI_CONNECTION:
                message = context.getString(R.string.forbidden_wifi_body);
                break;
            case UNKNOWN_SOURCE_INSTALLATION:
                message = context.getString(R.string.installation_from_unknown_source_body);
                break;
            case USB_DEBUGGING_ENABLED:
                message = context.getString(R.string.usb_debugging_body);
                break;
            case DEV_MODE_ENABLED:
                message = context.getString(R.string.dev_mode_body);
                break;
            case FAKE_SSL_CERTIFICATES:
                message = context.getString(R.string.fake_ssl_cert_body);
                break;
            case THIRD_PARTY_STORES:
                message = context.getString(R.string.unknown_third_party_body);
                break;
            case DEVICE_ADMIN_LIST:
                message = context.getString(R.string.device_admin_body);
                break;
            case DEVICE_ENCRYPTED:
                message = context.getString(R.string.not_encrypted_body);
                break;
            case SCREEN_PASS_CODE_NOT_PRESENT:
                message = context.getString(R.string.set_passcode_body);
                break;
            case ROUGE_WIFI:
                message = context.getString(R.string.rouge_wifi_body);
                break;
            case OUT_OF_DATE_OS:
                message = context.getString(R.string.outdated_os_body);
                break;
            case PORT_SCANNING:
                message = context.getString(R.string.port_scanning_body);
                break;
            case STAGE_FRIGHT:
                message = context.getString(R.string.stage_fright_body);
                break;
            case APP_BLACK_LIST:
                message = context.getString(R.string.app_black_body);
                break;
            case SYSTEM_EVENT:
                message = context.getString(R.string.system_event);
                break;
            case EXCESSIVE_PERMISSION:
                message = context.getString(R.string.excessive_permission);
                break;
            case SE_LINUX_SECURITY:
                message = context.getString(R.string.se_linux_permission);
                break;
            case LEAKY_APP:
                message = context.getString(R.string.leaky_app);
                break;
            case FAKE_CORPORATE_WIFI:
                message = context.getString(R.string.fake_corporate_wifi_body);
                break;
            case DEVICE_ACCESSIBILITY_OPTION:
                message = context.getString(R.string.accessibility_apps);
                break;
        }
        return message;
    }

    /**
     * Builds the body text for an event the same way GetThreatTitle builds the title, reading the
     * policy's message field and falling back to GetDefaultThreatBodyMessage. Its last two
     * parameters are OS version then uuid, the reverse of GetThreatTitle.
     */
    public static String GetThreatMessage(Context context, EventType eventType, String newWifi, String newApp, String newOSV, String newUUID) {
        String message = null;
        // The extra test on array.message only guards the assignment; a null message would still
        // reach the fallback through the unset test below.
        Threat array = Shield.getInstance().getPolicy().getThreatPolicy(eventType);
        if (array != null
        		&& array.message != null) {
            message = array.message;
        }

        // Unset means null, empty or the text null in any letter case; any other policy text is
        // used as is, placeholders and all.
        if (message == null
                || message.length()==0
                || message.equalsIgnoreCase("null")) {
            message = GetDefaultThreatBodyMessage(context, eventType);
        }

        // Same order as in GetThreatTitle: wifi and app values are quoted, uid and osv values are
        // inserted as regex replacement text.
        if (newWifi != null) {
            message = message.replaceAll(WIFI_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newWifi));
        }
        if(newApp != null){
        	message = message.replaceAll(APP_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newApp));
        }
        if(newUUID != null){
        	// A null newUUID leaves any [uid] token unchanged in the returned message.
        	message = message.replaceAll(UUID_PLACE_HOLDER_MESSAGE, newUUID);
        }
        if(newOSV != null){
        	message = message.replaceAll(OSV_PLACE_HOLDER_MESSAGE, newOSV);
        }
        return message;
    }

    /**
     * Built-in detail text per event type, used by GetThreatDetailMessage. Most types have their
     * own detail resource; PINEAPPLE_WIFI, FAKE_SSL_CERTIFICATES and PORT_SCANNING read their body
     * resources, and the eight types that share title and body resources in
     * GetDefaultThreatBodyMessage read those same resources here too. An event type without a case
     * returns the empty string.
     */
    private static String GetDefaultThreatDetailMessage(Context context, EventType eventType) {
        String message = "";
        switch (eventType) {
            case NETWORK_MITM:
                message = context.getString(R.string.mitm_attack_detail);
                break;
            case ARP_SPOOFING:
                message = context.getString(R.string.arp_spoofing_attack);
                break;
            case ICMP_REDIRECT:
                message = context.getString(R.string.icmp_redirect_attack);
                break;
            case NETWORK_SSL_STRIPPING:
                message = context.getString(R.string.ssl_stip_detail);
                break;
            case NETWORK_CONTENT_MANIPULATION:
                message = context.getString(R.string.content_manipulation_detail);
                break;
            case APP_REPACKAGED:
                message = context.getString(R.string.app_repackaged_detail);
                break;
            case ROOT:
                message = context.getString(R.string.root_access_detail);
                break;
            case PINEAPPLE_WIFI:
                message = context.getString(R.string.pineapple_body);
                break;
            case UNSECURE_WIFI:
                message = context.getString(R.string.unsecure_wifi_detail);
                break;
            case MALWARE:
                message = context.getString(R.string.app_malware_detail);
                break;
            case MALICIOUS_IP:
                message = context.getString(R.string.malicious_ip);
                break;
            case CAPTIVE_PORTAL:
                message = context.getString(R.string.captive_portal_detail);
                break;
            case WIFI_CONNECTION:
                message = context.getString(R.string.forbidden_wifi_detail);
                break;
            case UNKNOWN_SOURCE_INSTALLATION:
                message = context.getString(R.string.installation_from_unknown_source_detail);
                break;
            case USB_DEBUGGING_ENABLED:
                message = context.getString(R.string.usb_debugging_detail);
                break;
            case DEV_MODE_ENABLED:
                message = context.getString(R.string.dev_mode_detail);
                break;
            case FAKE_SSL_CERTIFICATES:
                message = context.getString(R.string.fake_ssl_cert_body);
                break;
            case THIRD_PARTY_STORES:
                message = context.getString(R.string.unknown_third_party_detail);
                break;
            case DEVICE_ADMIN_LIST:
                message = context.getString(R.string.device_admin_detail);
                break;
            case DEVICE_ENCRYPTED:
                message = context.getString(R.string.not_encrypted_detail);
                break;
            case SCREEN_PASS_CODE_NOT_PRESENT:
                message = context.getString(R.string.set_passcode_detail);
                break;
            case ROUGE_WIFI:
                message = context.getString(R.string.rouge_wifi_detail);
                break;
            case OUT_OF_DATE_OS:
                message = context.getString(R.string.outdated_os_detail);
                break;
            case PORT_SCANNING:
                message = context.getString(R.string.port_scanning_body);
                break;
            case STAGE_FRIGHT:
                message = context.getString(R.string.stage_fright_detail);
                break;
            case APP_BLACK_LIST:
                message = context.getString(R.string.app_black_detail);
                break;
            case SYSTEM_EVENT:
                message = context.getString(R.string.system_event);
                break;
            case EXCESSIVE_PERMISSION:
                message = context.getString(R.string.excessive_permission);
                break;
            case SE_LINUX_SECURITY:
                message = context.getString(R.string.se_linux_permission);
                break;
            case LEAKY_APP:
                message = context.getString(R.string.leaky_app);
                break;
            case FAKE_CORPORATE_WIFI:
                message = context.getString(R.string.fake_corporate_wifi_detail);
                break;
            case DEVICE_ACCESSIBILITY_OPTION:
                message = context.getString(R.string.accessibility_apps);
                break;
        }
        return message;
    }

    /**
     * Builds the notification text from the policy's popup field. When popup is unset, the
     * fallback is GetDefaultThreatTitle rather than a body resource, so a default notification
     * reads the same as the default title. Placeholders are filled in the same order and with the
     * same quoting as in the other text getters, and the OS version comes before the uuid in the
     * parameter list.
     */
    public static String GetThreatNotificationMessage(Context context, EventType eventType, String newWifi, String newApp, String newOSVersion, String newUUID) {
        String popupBody = null;
        Threat array = Shield.getInstance().getPolicy().getThreatPolicy(eventType);
        if (array != null
        		&& array.popup != null) {
            popupBody = array.popup;
        }
        // Example: a popup of "Null" counts as unset and is replaced by the title resource for the
        // event type.
        if (popupBody == null
                || popupBody.length() == 0
                || popupBody.equalsIgnoreCase("null")) {
            popupBody = GetDefaultThreatTitle(context, eventType);
        }

        if (newWifi != null) {
            // Quoting means a network name such as "Cafe$1" is inserted literally rather than read
            // as a group reference.
            popupBody = popupBody.replaceAll(WIFI_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newWifi));
        }
        if(newApp != null){
        	popupBody = popupBody.replaceAll(APP_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newApp));
        }
        if(newUUID != null){
        	popupBody = popupBody.replaceAll(UUID_PLACE_HOLDER_MESSAGE, newUUID);
        }
        if(newOSVersion != null){
        	popupBody = popupBody.replaceAll(OSV_PLACE_HOLDER_MESSAGE, newOSVersion);
        }
        return popupBody;
    }

    /**
     * Builds the long detail text from the policy's detailMessage field, falling back to
     * GetDefaultThreatDetailMessage, then fills placeholders like the other text getters.
     */
    public static String GetThreatDetailMessage(Context context, EventType eventType, String newWifi, String newApp, String newOSV, String newUUID) {
        // Starts as the empty string rather than null, so when there is no policy entry or its
        // detailMessage is null, the length test below still routes to the built-in detail text.
        String detailMessage = "";
        Threat array = Shield.getInstance().getPolicy().getThreatPolicy(eventType);
        if (array != null
                && array.detailMessage != null) {
            detailMessage = array.detailMessage;
        }

        if (detailMessage == null
                || detailMessage.length() == 0
                || detailMessage.equalsIgnoreCase("null")) {
            detailMessage = GetDefaultThreatDetailMessage(context, eventType);
        }

        if (newWifi != null) {
            detailMessage = detailMessage.replaceAll(WIFI_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newWifi));
        }

        if (newApp != null) {
            detailMessage = detailMessage.replaceAll(APP_PLACE_HOLDER_MESSAGE, Matcher.quoteReplacement(newApp));
        }
        if (newUUID != null) {
            // Unquoted like the other uid insertions, so a '$' or '\' in newUUID is read by
            // replaceAll as replacement syntax.
            detailMessage = detailMessage.replaceAll(UUID_PLACE_HOLDER_MESSAGE, newUUID);
        }

        // The OS version is inserted last, after the wifi, app and uid values, so an [osv] token
        // inside any of those values is replaced too.
        if(newOSV != null){
        	detailMessage = detailMessage.replaceAll(OSV_PLACE_HOLDER_MESSAGE, newOSV);
        }
        return detailMessage;
    }
}
