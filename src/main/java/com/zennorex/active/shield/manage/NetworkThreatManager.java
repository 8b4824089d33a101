/*
 * Records network threats as stored events, removes those events once the threats are gone, and
 * applies the policy's disconnect action. processThreats takes a full list of detected threats and
 * walks every ThreatType. It finds the matching entry and passes it to that type's handler. Each
 * handler returns a pair: whether it stored a new event (so a violation should be sent) and
 * whether it removed stale events (so the UI should refresh). A handler first asks the event store
 * for events of its type. It adds one only when none exist and Shield.detectThreat allows it, and
 * it removes all of them when the threat is absent. The three public methods are synchronized on
 * this instance, so the check-then-write steps of one call never interleave with another's.
 */
package com.zennorex.active.shield.manage;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.UpdateVulnerability;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.database.events.DBServerConviction;
import com.zennorex.active.shield.engine.network.ArpEntry;
import com.zennorex.active.shield.engine.network.HardwareAddress;
import com.zennorex.active.shield.engine.threat.NetworkThreat;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.network.DeviceNetworkStatus;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.utils.NetworkUtils;
import com.zennorex.active.shield.utils.WiFiUtils;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location values (validLocationData, mLatitude, mLongitude) are fields inherited from
 * ThreatManager; the handlers read them after processThreats has called getLocation().
 */
public class NetworkThreatManager extends ThreatManager {
    /**
     * Context used for system services, network utilities and every event-store call; the same
     * context is also handed to the superclass.
     */
    private Context mContext;

    /**
     * Only the context is kept here; the location helper is passed straight to ThreatManager.
     */
    public NetworkThreatManager(Context context, ActiveShieldLocationHelper locationHelper) {
        super(context, locationHelper);
        mContext = context;
    }

    /**
     * Linear search for the first entry of the given type, returning its index or -1. With
     * duplicates of one type, only the first is ever processed. Example: for [ARP_SPOOFING,
     * PORT_SCANNING] and PORT_SCANNING, the loop checks index 0, then matches and returns 1.
     */
    private int findThreatByType(List<NetworkThreat> threatList, ThreatType threatType) {
        for (int i = 0; i < threatList.size(); i++) {
            if (threatList.get(i).getThreatType().equals(threatType))
                return i;
        }
        // -1 is the "not reported" marker that processThreats tests for.
        return -1;
    }

    /**
     * The list is treated as a complete snapshot. Any handled type not in it counts as missing,
     * and its stored events are removed. An empty list therefore clears stored events for all ten
     * handled types. A null list fails in findThreatByType. Example: stored ARP_SPOOFING and
     * PORT_SCANNING events, then a list holding only PORT_SCANNING. The ARP handler removes its
     * event and reports a UI update, the port-scanning handler finds its event already stored and
     * does nothing, and one violation plus refresh is sent.
     */
    public synchronized void processThreats(List<NetworkThreat> threatList) {
        // Both flags are ORed across every type, so one new event or one removal anywhere is
        // enough to trigger the single send at the end.
        boolean shouldSendViolation = false;
        boolean actionTaken = false;

        // Collects the event type of each handler that stored a new event during this pass.
        ArrayList<EventType> threatIds = new ArrayList<>();

        // The threat being processed can be null when it was not reported
        getLocation();

        // The loop runs over all enum values rather than over the list, so types absent from the
        // list still reach their handlers and can clear stale events.
        for (ThreatType threatType : ThreatType.values()) {
            boolean isThreatValid = false;
            NetworkThreat nt = null;

            // Check for the existence of the threat
            int threatPosition = findThreatByType(threatList, threatType);
            // nt stays null and isThreatValid stays false when the type was not reported; each
            // handler then takes its removal branch.
            if (threatPosition != -1) {
                nt = threatList.get(threatPosition);
                isThreatValid = true;
            }

            // The switch has no default, so a ThreatType value not listed here is searched for but
            // never handled.
            switch (threatType) {
                case NETWORK_MITM:

                    // The second argument is true exactly when the type was not found in the list.
                    Pair<Boolean, Boolean> result = processMITMThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.NETWORK_MITM);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }

                    // This clears the MITM flag on every pass without an MITM threat, including
                    // passes where no MITM event was stored and the handler therefore did nothing.
                    if (!isThreatValid) {
                        DeviceNetworkStatus.getInstance(mContext).setMDeviceUnderMITM(false);
                    }

                    break;
                case NETWORK_CONTENT_MANIPULATION:
                    result = processContentManipulationThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.NETWORK_CONTENT_MANIPULATION);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case NETWORK_SSL_STRIPPING:
                    result = processSSLStripThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.NETWORK_SSL_STRIPPING);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case PINEAPPLE_WIFI:
                    result = processPineappleThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.CAPTIVE_PORTAL);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case CAPTIVE_PORTAL:
                    result = processCaptivePortalThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.CAPTIVE_PORTAL);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case WIFI_CONNECTION:
                    result = processWiFiConnectionThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.WIFI_CONNECTION);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case ROUGE_WIFI:
                    result = processRougeWiFiThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.ROUGE_WIFI);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case PORT_SCANNING:
                    result = processPortScanningThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.PORT_SCANNING);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case ARP_SPOOFING:
                    result = processARPSpoofingThreat(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.ARP_SPOOFING);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
                case FAKE_CORPORATE_WIFI:
                    result = processFakeCorporateWiFi(nt, isThreatValid == false);
                    if (result.first) {
                        shouldSendViolation = true;
                        threatIds.add(EventType.FAKE_CORPORATE_WIFI);
                    }
                    if (result.second) {
                        actionTaken = true;
                    }
                    break;
            }
        }

        // At most one violation send and one UI refresh per call, however many types changed. Most
        // handlers that add an event also refresh the UI themselves, so the refresh can run more
        // than once in a pass.
        if (shouldSendViolation == true || actionTaken == true) {
            ViolationService.SendViolation(mContext);
            updateASUI();
        }
    }

    /**
     * Returns (event stored, events removed). A detection already present in the store is a no-op,
     * so a threat seen on every pass yields one event, not one per pass.
     */
    private Pair<Boolean, Boolean> processMITMThreat(NetworkThreat nt, boolean isThreatMissing) {

        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Chek if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.NETWORK_MITM);
        // The template event carries only the type. The returned list of matching stored events
        // decides both "already recorded" (non-empty) and "something to clear" (non-empty with the
        // threat missing).
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        // processThreats only passes entries of the matching type, so the type check matters only
        // if a mismatched entry is passed in; that case falls through to the removal test.
        if (nt != null && nt.getThreatType().equals(ThreatType.NETWORK_MITM)) {

            // Nothing is done when an event of this type is already stored: no new event, no
            // violation, no action.
            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.NETWORK_MITM)) {

                    DBEvent mitmAttack = new DBEvent(EventType.NETWORK_MITM);
                    String networkName = nt.getSSID();
                    String networkBSSID = nt.getBSSID();

                    // Off WiFi, the event's name becomes a fixed cellular label and its BSSID slot
                    // holds the operator name from TelephonyManager. The metadata below still uses
                    // the threat's own SSID and BSSID.
                    if (!NetworkUtils.isDeviceConnectedToWiFi(mContext)) {
                        TelephonyManager tmManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        networkName = "Cellular Network";
                        networkBSSID = tmManager.getNetworkOperatorName();
                    }

                    mitmAttack.setName(networkName);
                    mitmAttack.setExtraDataOne(networkBSSID);
                    // The metadata JSON is serialized into the second extra-data slot; GetMetaData
                    // describes its keys.
                    mitmAttack.setExtraDataTwo(GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            nt.getHttpsCertSubject(), nt.getHttpsCertIssuer(), nt.getHttpsCertSHA1(),
                            nt.isOpenNetwork()).toString());
                    mitmAttack.setTimestamp(System.currentTimeMillis());

                    // Without valid location data, the coordinates and the valid-location flag are
                    // simply not set on the event.
                    if (validLocationData) {
                        mitmAttack.setLatitude(mLatitude);
                        mitmAttack.setLongitude(mLongitude);
                        mitmAttack.setValidLocation(validLocationData);
                    }

                    // A conviction record with both flags set is stored with the event. The MITM,
                    // SSL-stripping, captive-portal, pineapple, ARP-spoofing and unsecure-WiFi
                    // paths do this; the others call the one-argument AddEvent.
                    DBServerConviction conviction = new DBServerConviction();
                    conviction.realmSet$serverRespondedSuccessfully(true);
                    conviction.realmSet$convictedByScorpion(true);
                    // Severity is read from the MITM entry of the current policy at the moment of
                    // detection.
                    String mitmAttackSeverity = Shield.getInstance().getPolicy().getMitm().severity;
                    mitmAttack.setSeverity(mitmAttackSeverity);

                    // AddEvent returns the identifier the store assigned, which the in-memory
                    // event does not yet hold.
                    String eventUID = ActiveShieldEventRoutines.AddEvent(mContext, mitmAttack, conviction);
                    KLog.d("mitm event id -> " + eventUID);

                    // The MITM status flag is set only after the event is stored, and only on this
                    // first-detection path.
                    DeviceNetworkStatus.getInstance(mContext).setMDeviceUnderMITM(true);

                    // The identifier must be set before takeAction, because a disconnect policy
                    // removes the stored event by this id.
                    mitmAttack.setEventId(eventUID);
                    // Under a disconnect policy, takeAction removes the just-stored event and
                    // turns WiFi off. The violation is still flagged below.
                    takeAction(mitmAttack);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            // Reached when the threat was not reported this pass and events of this type are
            // stored. Every one of them is removed.
            removeEvents(eventsInDB);
            updateASUI = true;

            // We are no longer under MITM attack
            DeviceNetworkStatus.getInstance(mContext).setMDeviceUnderMITM(false);
        }

        // The first value drives the violation send and the second the UI refresh, as combined in
        // processThreats.
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Same detect-once / clear-when-missing pattern as the MITM handler, but without the cellular
     * renaming or the device status flag, and it refreshes the UI right after storing the event.
     */
    private Pair<Boolean, Boolean> processSSLStripThreat(NetworkThreat nt, boolean isThreatMissing) {

        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.NETWORK_SSL_STRIPPING);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.NETWORK_SSL_STRIPPING)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.NETWORK_SSL_STRIPPING)) {

                    // Name and first extra-data slot come directly from the threat's SSID and
                    // BSSID, whatever the current connection type.
                    DBEvent sslStripAttack = new DBEvent(EventType.NETWORK_SSL_STRIPPING);
                    sslStripAttack.setName(nt.getSSID());
                    sslStripAttack.setExtraDataOne(nt.getBSSID());

                    sslStripAttack.setExtraDataTwo(GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            nt.getHttpsCertSubject(), nt.getHttpsCertIssuer(), nt.getHttpsCertSHA1(),
                            nt.isOpenNetwork()).toString());
                    sslStripAttack.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        sslStripAttack.setLatitude(mLatitude);
                        sslStripAttack.setLongitude(mLongitude);
                        sslStripAttack.setValidLocation(validLocationData);
                    }

                    DBServerConviction conviction = new DBServerConviction();
                    conviction.realmSet$serverRespondedSuccessfully(true);
                    conviction.realmSet$convictedByScorpion(true);
                    String sslStripSeverity = Shield.getInstance().getPolicy().getSslStip().severity;
                    sslStripAttack.setSeverity(sslStripSeverity);
                    // The event and the conviction record are stored together. The variable's name
                    // aside, this id belongs to the SSL-stripping event.
                    String contentModEventId = ActiveShieldEventRoutines.AddEvent(mContext, sslStripAttack, conviction);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    // Set after the UI refresh but before takeAction, which needs it for removal.
                    sslStripAttack.setEventId(contentModEventId);

                    takeAction(sslStripAttack);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Same pattern as the other handlers. No conviction record is created, so the event goes
     * through the one-argument AddEvent.
     */
    private Pair<Boolean, Boolean> processContentManipulationThreat(NetworkThreat nt, boolean isThreatMissing) {
        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.NETWORK_CONTENT_MANIPULATION);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.NETWORK_CONTENT_MANIPULATION)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.NETWORK_CONTENT_MANIPULATION)) {

                    // The event carries the full certificate metadata (subject, issuer, SHA1)
                    // along with the network details.
                    DBEvent contentModAttack = new DBEvent(EventType.NETWORK_CONTENT_MANIPULATION);
                    contentModAttack.setName(nt.getSSID());
                    contentModAttack.setExtraDataOne(nt.getBSSID());
                    contentModAttack.setExtraDataTwo(GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            nt.getHttpsCertSubject(), nt.getHttpsCertIssuer(), nt.getHttpsCertSHA1(),
                            nt.isOpenNetwork()).toString());
                    contentModAttack.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        contentModAttack.setLatitude(mLatitude);
                        contentModAttack.setLongitude(mLongitude);
                        contentModAttack.setValidLocation(validLocationData);
                    }

                    String contentMaliciousSeverity = Shield.getInstance().getPolicy().getContentManipulation().severity;
                    contentModAttack.setSeverity(contentMaliciousSeverity);
                    // Severity comes from the policy's content-manipulation entry.
                    String contentModEventId = ActiveShieldEventRoutines.AddEvent(mContext, contentModAttack);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    contentModAttack.setEventId(contentModEventId);

                    takeAction(contentModAttack);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Same pattern as the other handlers. The metadata is kept as a JSONObject so the certificate
     * subject lines can be written into it before it is serialized.
     */
    private Pair<Boolean, Boolean> processCaptivePortalThreat(NetworkThreat nt, boolean isThreatMissing) {

        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.CAPTIVE_PORTAL);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.CAPTIVE_PORTAL)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.CAPTIVE_PORTAL)) {

                    DBEvent captivePortalAttack = new DBEvent(EventType.CAPTIVE_PORTAL);
                    captivePortalAttack.setName(nt.getSSID());
                    captivePortalAttack.setExtraDataOne(nt.getBSSID());

                    // GetMetaData returns a non-null object even when one of its puts fails, so
                    // the writes below always have a target.
                    JSONObject metaData = GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            nt.getHttpsCertSubject(), nt.getHttpsCertIssuer(), nt.getHttpsCertSHA1(),
                            nt.isOpenNetwork());

                    // Each subject line is copied into a fresh array. put replaces any value
                    // already stored under "Subject Line", and the key is written only when at
                    // least one line exists.
                    if (nt.getHttpsCertSubject() != null) {
                        try {
                            JSONArray array = new JSONArray();
                            for (int index = 0; index < nt.getHttpsCertSubject().length; index++) {
                                array.put(nt.getHttpsCertSubject()[index]);
                            }
                            if (array.length() > 0) {
                                metaData.put("Subject Line", array);
                            }
                        } catch (JSONException exception) {
                            // A JSON failure is logged. The event is still stored with the
                            // metadata built up to that point.
                            KLog.e(exception);
                        }
                    }

                    // Serialized only after the subject lines are added, so they appear in the
                    // stored string.
                    captivePortalAttack.setExtraDataTwo(metaData.toString());

                    captivePortalAttack.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        captivePortalAttack.setLatitude(mLatitude);
                        captivePortalAttack.setLongitude(mLongitude);
                        captivePortalAttack.setValidLocation(validLocationData);
                    }

                    DBServerConviction conviction = new DBServerConviction();
                    conviction.realmSet$serverRespondedSuccessfully(true);
                    conviction.realmSet$convictedByScorpion(true);
                    String captiveSeverity = Shield.getInstance().getPolicy().getCaptivePortal().severity;
                    captivePortalAttack.setSeverity(captiveSeverity);
                    String captivePortalEventId = ActiveShieldEventRoutines.AddEvent(mContext, captivePortalAttack, conviction);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    captivePortalAttack.setEventId(captivePortalEventId);

                    takeAction(captivePortalAttack);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Pineapple detections follow the same store-once / clear-when-missing pattern and are
     * recorded with the PINEAPPLE_WIFI event type and the pineapple policy severity.
     */
    private Pair<Boolean, Boolean> processPineappleThreat(NetworkThreat nt, boolean isThreatMissing) {
        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.PINEAPPLE_WIFI);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.PINEAPPLE_WIFI)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.PINEAPPLE_WIFI)) {

                    DBEvent pineappleAttack = new DBEvent(EventType.PINEAPPLE_WIFI);
                    pineappleAttack.setName(nt.getSSID());
                    pineappleAttack.setExtraDataOne(nt.getBSSID());
                    // The timestamp is set before the metadata is gathered, unlike most other
                    // handlers. Both happen in the same call, so the difference is only the
                    // gathering time.
                    pineappleAttack.setTimestamp(System.currentTimeMillis());

                    WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
                    // getDhcpInfo can return null, so the gateway value is read only when DHCP
                    // info exists.
                    if (dhcpInfo != null) {
                        NetworkUtils.intToIp(dhcpInfo.gateway);
                    }
                    // Full certificate metadata is attached, as for the MITM and SSL-stripping
                    // events.
                    pineappleAttack.setExtraDataTwo(GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            nt.getHttpsCertSubject(), nt.getHttpsCertIssuer(), nt.getHttpsCertSHA1(),
                            nt.isOpenNetwork()).toString());
                    if (validLocationData) {
                        pineappleAttack.setLatitude(mLatitude);
                        pineappleAttack.setLongitude(mLongitude);
                        pineappleAttack.setValidLocation(validLocationData);
                    }

                    DBServerConviction conviction = new DBServerConviction();
                    conviction.realmSet$serverRespondedSuccessfully(true);
                    conviction.realmSet$convictedByScorpion(true);
                    String pineappleSeverity = Shield.getInstance().getPolicy().getPineapple().severity;
                    pineappleAttack.setSeverity(pineappleSeverity);
                    String pineAppleAttackEventId = ActiveShieldEventRoutines.AddEvent(mContext, pineappleAttack, conviction);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    pineappleAttack.setEventId(pineAppleAttackEventId);

                    takeAction(pineappleAttack);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Same pattern as the other handlers, for WiFi connection threats. It uses no conviction
     * record.
     */
    private Pair<Boolean, Boolean> processWiFiConnectionThreat(NetworkThreat nt, boolean isThreatMissing) {
        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.WIFI_CONNECTION);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.WIFI_CONNECTION)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.WIFI_CONNECTION)) {

                    DBEvent wifiConnectionEvent = new DBEvent(EventType.WIFI_CONNECTION);
                    wifiConnectionEvent.setName(nt.getSSID());
                    wifiConnectionEvent.setExtraDataOne(nt.getBSSID());
                    // The certificate arrays are passed as null, so the stored metadata has no
                    // certificate keys, only network details and the raw response.
                    wifiConnectionEvent.setExtraDataTwo(GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            null, null, null, nt.isOpenNetwork()).toString());
                    wifiConnectionEvent.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        wifiConnectionEvent.setLatitude(mLatitude);
                        wifiConnectionEvent.setLongitude(mLongitude);
                        wifiConnectionEvent.setValidLocation(validLocationData);
                    }

                    // Severity comes from the policy's WiFi-connections entry.
                    String currentWiFiConnectionSeverity = Shield.getInstance().getPolicy().getWifiConnections().severity;
                    wifiConnectionEvent.setSeverity(currentWiFiConnectionSeverity);
                    String WiFiConnectionEventId = ActiveShieldEventRoutines.AddEvent(mContext, wifiConnectionEvent);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    wifiConnectionEvent.setEventId(WiFiConnectionEventId);

                    takeAction(wifiConnectionEvent);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Rogue WiFi detections follow the same pattern under the ROUGE_WIFI type, spelled as in the
     * enum. They store no conviction record.
     */
    private Pair<Boolean, Boolean> processRougeWiFiThreat(NetworkThreat nt, boolean isThreatMissing) {
        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.ROUGE_WIFI);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.ROUGE_WIFI)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.ROUGE_WIFI)) {

                    DBEvent rougeWifiEvent = new DBEvent(EventType.ROUGE_WIFI);
                    rougeWifiEvent.setName(nt.getSSID());
                    rougeWifiEvent.setExtraDataOne(nt.getBSSID());
                    // No certificate data is included; only network details, the raw response and
                    // the open-network flag.
                    rougeWifiEvent.setExtraDataTwo(GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            null, null, null, nt.isOpenNetwork()).toString());

                    rougeWifiEvent.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        rougeWifiEvent.setLatitude(mLatitude);
                        rougeWifiEvent.setLongitude(mLongitude);
                        rougeWifiEvent.setValidLocation(validLocationData);
                    }

                    // Severity comes from the policy's rogue WiFi entry.
                    String rougeEventSeverity = Shield.getInstance().getPolicy().getRougeWiFi().severity;
                    rougeWifiEvent.setSeverity(rougeEventSeverity);
                    String rougeWiFiEventId = ActiveShieldEventRoutines.AddEvent(mContext, rougeWifiEvent);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    rougeWifiEvent.setEventId(rougeWiFiEventId);

                    takeAction(rougeWifiEvent);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Same pattern as the other handlers. It adds the scanning host and a snapshot of the device's
     * ARP table to the metadata.
     */
    private Pair<Boolean, Boolean> processPortScanningThreat(NetworkThreat nt, boolean isThreatMissing) {
        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.PORT_SCANNING);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.PORT_SCANNING)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.PORT_SCANNING)) {

                    DBEvent portScanningEvent = new DBEvent(EventType.PORT_SCANNING);
                    portScanningEvent.setName(nt.getSSID());
                    portScanningEvent.setExtraDataOne(nt.getBSSID());
                    // The base metadata is built without certificate data and extended before
                    // serialization.
                    JSONObject metaData = GetMetaData(mContext, nt.getSSID(), nt.getBSSID(),
                            nt.getWireRawResponse(), null, null, null, nt.isOpenNetwork());

                    // If any put throws, the keys written before it remain and the event is still
                    // stored with that partial metadata.
                    try {
                        metaData.put("port_scanning_host", nt.getAttackerAddress() + ":" + String.valueOf(nt.getAttackerPort()));
                        metaData.put("port_scanning_mac_address", nt.getAttackerMACAddress());
                        // The ARP table is read from the device when the event is built, unlike
                        // the ARP-spoofing handler, which uses the entries carried by the threat.
                        ArrayList<ArpEntry> arpEntries = HardwareAddress.GetARPEntries();
                        JSONObject arpEntryTable = new JSONObject();
                        // The table maps IP to MAC. Two entries with the same IP leave only the
                        // later MAC, because put overwrites.
                        for (int index = 0; index < arpEntries.size(); index++) {
                            arpEntryTable.put(arpEntries.get(index).getIp(), arpEntries.get(index).getMacAddress());
                        }
                        metaData.put("arp_table", arpEntryTable);
                    } catch (JSONException e) {

                    }

                    // Serialized only after the extra keys, so the host, MAC and ARP table are
                    // part of the stored string.
                    portScanningEvent.setExtraDataTwo(metaData.toString());

                    portScanningEvent.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        portScanningEvent.setLatitude(mLatitude);
                        portScanningEvent.setLongitude(mLongitude);
                        portScanningEvent.setValidLocation(validLocationData);
                    }

                    // Despite the variable name, the severity comes from the port-scanning policy
                    // entry.
                    String rougeEventSeverity = Shield.getInstance().getPolicy().getPortScanning().severity;
                    portScanningEvent.setSeverity(rougeEventSeverity);
                    String portScanningEventId = ActiveShieldEventRoutines.AddEvent(mContext, portScanningEvent);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    portScanningEvent.setEventId(portScanningEventId);

                    takeAction(portScanningEvent);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Same pattern as the other handlers. It records the attacker's IP and MAC and the ARP entries
     * the threat carries, and it stores a conviction record.
     */
    private Pair<Boolean, Boolean> processARPSpoofingThreat(NetworkThreat nt, boolean isThreatMissing) {
        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.ARP_SPOOFING);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.ARP_SPOOFING)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.ARP_SPOOFING)) {

                    DBEvent arpSpoofingEvent = new DBEvent(EventType.ARP_SPOOFING);
                    arpSpoofingEvent.setName(nt.getSSID());
                    arpSpoofingEvent.setExtraDataOne(nt.getBSSID());
                    // The timestamp and location are set before the metadata is gathered.
                    arpSpoofingEvent.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        arpSpoofingEvent.setLatitude(mLatitude);
                        arpSpoofingEvent.setLongitude(mLongitude);
                        arpSpoofingEvent.setValidLocation(validLocationData);
                    }

                    // The base metadata has no certificate data; attacker details are added next.
                    JSONObject metaData = GetMetaData(mContext, nt.getSSID(), nt.getBSSID(), nt.getWireRawResponse(),
                            null, null, null, nt.isOpenNetwork());

                    try {
                        metaData.put("attacker_ip", nt.getAttackerAddress());
                        metaData.put("attacker_mac_address", nt.getAttackerMACAddress());
                        JSONObject arpEntryTable = new JSONObject();
                        // The table is built from nt.getARPEntries(), read on each iteration.
                        // Entries sharing an IP keep only the last MAC.
                        for (int index = 0; index < nt.getARPEntries().size(); index++) {
                            arpEntryTable.put(nt.getARPEntries().get(index).getIp(),
                                    nt.getARPEntries().get(index).getMacAddress());
                        }
                        metaData.put("arp_table", arpEntryTable);
                    } catch (JSONException e) {

                    }


                    // Serialized after the attacker keys and ARP table are added.
                    arpSpoofingEvent.setExtraDataTwo(metaData.toString());

                    // As with MITM, a conviction record is stored together with this event.
                    DBServerConviction conviction = new DBServerConviction();
                    conviction.realmSet$serverRespondedSuccessfully(true);
                    conviction.realmSet$convictedByScorpion(true);
                    String arpSpoofingEventSeverity = Shield.getInstance().getPolicy().getArpSpoofing().severity;
                    arpSpoofingEvent.setSeverity(arpSpoofingEventSeverity);
                    String arpSpoofingEventId = ActiveShieldEventRoutines.AddEvent(mContext, arpSpoofingEvent, conviction);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    arpSpoofingEvent.setEventId(arpSpoofingEventId);

                    takeAction(arpSpoofingEvent);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Fake corporate WiFi detections follow the same pattern. The event is stored without a
     * conviction record.
     */
    private Pair<Boolean, Boolean> processFakeCorporateWiFi(NetworkThreat nt, boolean isThreatMissing) {
        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Check if that event type currently is in our local database
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.FAKE_CORPORATE_WIFI);
        ArrayList<ActiveShieldEvent> eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        if (nt != null && nt.getThreatType().equals(ThreatType.FAKE_CORPORATE_WIFI)) {

            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.FAKE_CORPORATE_WIFI)) {

                    DBEvent fakeCorporateWiFiEvent = new DBEvent(EventType.FAKE_CORPORATE_WIFI);
                    fakeCorporateWiFiEvent.setName(nt.getSSID());
                    fakeCorporateWiFiEvent.setExtraDataOne(nt.getBSSID());
                    // Only network details, the raw response and the open-network flag go into the
                    // metadata.
                    fakeCorporateWiFiEvent.setExtraDataTwo(GetMetaData(mContext, nt.getSSID(), nt.getBSSID(),
                            nt.getWireRawResponse(), null, null, null,
                            nt.isOpenNetwork()).toString());

                    fakeCorporateWiFiEvent.setTimestamp(System.currentTimeMillis());

                    if (validLocationData) {
                        fakeCorporateWiFiEvent.setLatitude(mLatitude);
                        fakeCorporateWiFiEvent.setLongitude(mLongitude);
                        fakeCorporateWiFiEvent.setValidLocation(validLocationData);
                    }

                    String fakeCorporateWiFiEventSeverity = Shield.getInstance().getPolicy().getFakeCorporateWiFi().severity;
                    fakeCorporateWiFiEvent.setSeverity(fakeCorporateWiFiEventSeverity);
                    // Stored through the one-argument AddEvent; the id is attached below before
                    // takeAction runs.
                    String fakeCorporateWiFiEventEventId = ActiveShieldEventRoutines.AddEvent(mContext, fakeCorporateWiFiEvent);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    fakeCorporateWiFiEvent.setEventId(fakeCorporateWiFiEventEventId);

                    takeAction(fakeCorporateWiFiEvent);

                    shouldSendViolation = true;
                }
            }

        } else if (isThreatMissing == true && (eventsInDB.isEmpty() == false)) {
            removeEvents(eventsInDB);
            updateASUI = true;
        }
        return new Pair<>(shouldSendViolation, updateASUI);
    }

    /**
     * Removes every given event by id, using the current time as the removal time. It returns true
     * exactly when the list was non-empty; the callers set their own flag instead of reading this
     * value.
     */
    private boolean removeEvents(ArrayList<ActiveShieldEvent> eventsInDB) {
        boolean updateASUI = false;

        // Remove the attack from the db since it repaired.
        for (int index = 0; index < eventsInDB.size(); index++) {
            // A new Calendar instance is created per event, so each removal gets its own current
            // time.
            ActiveShieldEventRoutines.RemoveEvent(mContext, eventsInDB.get(index).getEventId(), Calendar.getInstance().getTime());
            updateASUI = true;
        }

        return updateASUI;
    }

    /**
     * Applies the policy action for the event's type. Only a DISCONNECT action does anything here:
     * it removes the event that was just stored, clears the cached threats of that type, and turns
     * WiFi off. The event must already carry its store id.
     */
    private void takeAction(DBEvent event) {

        // The policy action is a string and may be null. The null check comes first so equals is
        // never called on null.
        if (Shield.getInstance().getPolicy().getThreatPolicy(event.getEventType()).action != null) {
            // Compared against the enum constant's string form, so the policy text must match it
            // exactly.
            if (Shield.getInstance().getPolicy().getThreatPolicy(event.getEventType()).action.equals(Threat.Action.DISCONNECT.toString())) {
                // Remove the threat from the database
                ActiveShieldEventRoutines.RemoveEvent(mContext, event.getEventId(), Calendar.getInstance(Locale.US).getTime());
                // Cached threats of this type are cleared after the stored event is removed and
                // before WiFi is switched off.
                ActiveShieldEventRoutines.RemoveAllThreatsFromCache(mContext, event.getEventType());
                // Take Action - such as disconnecting from the network
                WiFiUtils.SwitchWiFi(mContext, false);
            }
        }
    }

    /**
     * Logs a WiFi connection as a system event, only when the policy enables it. This method does
     * not call getLocation(), so it uses whatever location values the inherited fields already
     * hold.
     */
    public synchronized void processWiFiChange(String ssid, String bssid) {

        // Nothing is recorded when the policy's flag is off.
        if (Shield.getInstance().getPolicy().isNtkRobust()) {
            // Check if that event type currently is in our local database
            ActiveShieldEvent latestEvent = ActiveShieldEventRoutines.GetLatestEventByType(EventType.SYSTEM_EVENT);

            // Repeats are suppressed by comparing with the newest SYSTEM_EVENT of any kind.
            // Example: bssid "aa:bb:cc:dd:ee:ff" and ssid "Office" produce "Connected to network:
            // WiFi (aa:bb:cc:dd:ee:ff, Office)". If that is the latest name, nothing is added. If
            // another system event came after it, the same network is logged again.
            if (latestEvent == null || latestEvent.getName().equals(String.format(Locale.US, "Connected to network: WiFi (%s, %s)", bssid, ssid)) == false) {
                KLog.d("adding wifi change event");
                // Add wifi change
                DBEvent wifiChangeEvent = new DBEvent(EventType.SYSTEM_EVENT);
                // The name must be built with the same format and locale as the comparison above,
                // or the repeat check would never match.
                wifiChangeEvent.setName(String.format(Locale.US, "Connected to network: WiFi (%s, %s)", bssid, ssid));
                // Only the BSSID is kept separately; the SSID appears only in the name.
                wifiChangeEvent.setExtraDataOne(bssid);

                wifiChangeEvent.setTimestamp(System.currentTimeMillis());

                if (validLocationData) {
                    wifiChangeEvent.setLatitude(mLatitude);
                    wifiChangeEvent.setLongitude(mLongitude);
                    wifiChangeEvent.setValidLocation(validLocationData);
                }
                // Connection records always get a fixed low severity rather than one read from the
                // policy.
                wifiChangeEvent.setSeverity("low");
                // The id returned here is used right away for the removal below.
                String wifiChangeEventId = ActiveShieldEventRoutines.AddEvent(mContext, wifiChangeEvent);
                // The event is added and at once marked removed with the current time, so no open
                // SYSTEM_EVENT is left behind by this method.
                ActiveShieldEventRoutines.RemoveEvent(mContext, wifiChangeEventId, Calendar.getInstance().getTime());
            }
        }
    }

    /**
     * capabilities true means the network is open: that is the detection case, and the value is
     * also written as open_wifi. false means the network is secured, and any stored unsecure-WiFi
     * events are removed. This method does not call getLocation() and sends its own violation and
     * UI refresh.
     */
    public synchronized void processUnsecureWiFiThreat(String ssid, String bssid, boolean capabilities) {

        boolean shouldSendViolation = false;
        boolean updateASUI = false;

        // Chek if that event type currently is in our local database
        ArrayList<ActiveShieldEvent> eventsInDB;
        DBEvent eventToCheck = new DBEvent();
        eventToCheck.setEventType(EventType.UNSECURE_WIFI);
        eventsInDB = ActiveShieldEventRoutines.IsEventThreatOnDB(eventToCheck);

        // The detection condition is the open-network flag itself, not the presence of a threat
        // object.
        if (capabilities == true) {
            // As in the other handlers, an event already stored means nothing is added again.
            if (eventsInDB.isEmpty()) {

                //check if this event should be reported
                if (Shield.detectThreat(EventType.UNSECURE_WIFI)) {
                    DBEvent unsecureWiFiAttackEvent = new DBEvent(EventType.UNSECURE_WIFI);
                    unsecureWiFiAttackEvent.setName(ssid);

                    unsecureWiFiAttackEvent.setExtraDataOne(bssid);
                    // No raw response or certificate data exists for this case, so only network
                    // details and open_wifi "true" are recorded.
                    unsecureWiFiAttackEvent.setExtraDataTwo(GetMetaData(mContext, ssid, bssid, null, null,
                            null, null, capabilities).toString());
                    unsecureWiFiAttackEvent.setTimestamp(System.currentTimeMillis());
                    if (validLocationData) {
                        unsecureWiFiAttackEvent.setLatitude(mLatitude);
                        unsecureWiFiAttackEvent.setLongitude(mLongitude);
                        unsecureWiFiAttackEvent.setValidLocation(validLocationData);
                    }

                    DBServerConviction conviction = new DBServerConviction();
                    conviction.realmSet$serverRespondedSuccessfully(true);
                    conviction.realmSet$convictedByScorpion(true);
                    // Severity comes from the policy's unsecure-WiFi entry, and a conviction
                    // record is stored with the event.
                    String unsecureEventSeverity = Shield.getInstance().getPolicy().getUnsecureWiFi().severity;
                    unsecureWiFiAttackEvent.setSeverity(unsecureEventSeverity);
                    String unsecureWiFiAttackEventUID = ActiveShieldEventRoutines.AddEvent(mContext, unsecureWiFiAttackEvent, conviction);

                    // Update ASUI
                    UpdateVulnerability.update(mContext);

                    unsecureWiFiAttackEvent.setEventId(unsecureWiFiAttackEventUID);
                    // Apply the policy action, e.g. disconnect
                    takeAction(unsecureWiFiAttackEvent);

                    shouldSendViolation = true;
                }
            }
        } else if (!eventsInDB.isEmpty()) {
            // Reached on a secured network with unsecure-WiFi events still stored; all of them are
            // removed.
            removeEvents(eventsInDB);
            updateASUI = true;
        }

        // This method is not routed through processThreats, so it sends the violation and
        // refreshes the UI itself.
        if (shouldSendViolation == true || updateASUI == true) {
            ViolationService.SendViolation(mContext);
            updateASUI();
        }
    }

    /**
     * Builds the shared JSON metadata for events: SSID, BSSID, subnet mask, gateway, device IP,
     * open_wifi, the raw response, and non-empty certificate arrays. It always returns an object,
     * never null. On a JSONException it logs and returns whatever keys were written before the
     * failure.
     */
    private static JSONObject GetMetaData(Context mContext, String wifiSSID, String wifiBSSID, String wireRawResponse,
                                          String[] sslCertSubjectLines, String[] sslCertIssuer, String[] sslCertHashs,
                                          boolean capabilities) {

        // A new object per call; callers such as the captive-portal, port-scanning and ARP
        // handlers add keys to it afterwards.
        JSONObject metaData = new JSONObject();

        // static WiFi / Cellular Network data
        try {
            // org.json's put removes the key when the value is null, so null SSIDs, BSSIDs or
            // network-utility results leave their keys out instead of storing a null.
            metaData.put("wifi_ssid", wifiSSID);
            metaData.put("wifi_bssid", wifiBSSID);
            metaData.put("subnet_mask", NetworkUtils.GetNetmaskIP(mContext));
            metaData.put("gateway_ip_address", NetworkUtils.GetGatewayIpAddress(mContext));
            // Stored as the string "true" or "false" rather than a JSON boolean.
            metaData.put("open_wifi", String.valueOf(capabilities));
            metaData.put("ip_address", NetworkUtils.GetDeviceIpAddress(mContext));
            // A null raw response, as passed for unsecure WiFi, leaves this key out.
            metaData.put("control_env_content", wireRawResponse);

            JSONArray array1, array2, array3;
            array1 = new JSONArray();
            array2 = new JSONArray();
            array3 = new JSONArray();

            // Each certificate array is copied element by element. A null array leaves its JSON
            // array empty, and empty arrays are skipped below.
            if (sslCertSubjectLines != null) {
                for (String element : sslCertSubjectLines) {
                    array1.put(element);
                }
            }

            if (sslCertIssuer != null) {
                for (String element : sslCertIssuer) {
                    array2.put(element);
                }
            }
            if (sslCertHashs != null) {
                for (int index = 0; index < sslCertHashs.length; index++) {
                    array3.put(sslCertHashs[index]);
                }
            }

            // Certificate keys appear only when at least one element exists. Example: the subject
            // array ["CN=a"] with null issuer and hash arrays adds only "Subject Line".
            if (array1.length() > 0) {
                metaData.put("Subject Line", array1);
            }

            if (array2.length() > 0) {
                metaData.put("Issuer", array2);
            }

            if (array3.length() > 0) {
                metaData.put("Certificate SHA1 Hash", array3);
            }

        } catch (JSONException jsonE) {
            // The failure is logged and the partly filled object is still returned, so callers
            // always get metadata to serialize.
            KLog.e(jsonE);
        }

        // The caller either serializes this directly or adds more keys first.
        return metaData;
    }

    /**
     * Refreshes the vulnerability UI state through UpdateVulnerability; it is called once per pass
     * by the public entry points when something changed.
     */
    private void updateASUI() {
        UpdateVulnerability.update(mContext);
    }
}
