/*
 * Turns a list of detected device threats into stored security events and violation reports,
 * keeping one stored event per threat type in line with what the latest scan reports.
 * processThreats walks every ThreatType in declaration order, looks the type up in the scan list
 * and hands the match, or null, to a per-type handler. Each handler reads the stored events of its
 * type, adds one when a reported threat has none yet and the policy enables detection, or removes
 * them all when the threat is gone. The handlers' flags then decide whether a violation is sent
 * and the UI refreshed, and the location read at the start of each run is attached to new events.
 */
package com.zennorex.active.shield.manage;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.UpdateVulnerability;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.threat.DeviceThreat;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.report.ViolationService;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold the context and the last location reading; processThreats is the entry point and
 * every other method is private.
 */
public class DeviceThreatManager {


    /**
     * Passed to event storage, violation reporting and the UI refresh, and held for the life of
     * the manager.
     */
    private Context mContext;
    /**
     * Set by getLocation; when true, new events get the valid-location flag and the two
     * coordinates below.
     */
    private boolean validLocationData;
    /**
     * Boxed and null until getLocation first receives a position; read only when validLocationData
     * is true.
     */
    private Double mLongitude;
    private Double mLatitude;
    private ActiveShieldLocationHelper mActiveShieldLocationHelper;


    /**
     * Reads the location once at construction so the fields hold a reading before the first scan;
     * processThreats reads it again on every run.
     */
    public DeviceThreatManager(Context context, ActiveShieldLocationHelper helper) {
        this.validLocationData = false;
        this.mContext = context;
        this.mActiveShieldLocationHelper = helper;
        getLocation();
    }

    /**
     * Coordinates are used only when the policy allows location reporting and the helper returns a
     * last known position. When reporting is not allowed, validLocationData is cleared; when the
     * helper has no position, validLocationData and the coordinates keep the values they already had.
     */
    private void getLocation() {
        if (Shield.getInstance().getPolicy().isAllowLocationReporting()) {
            Pair<Double, Double> location = mActiveShieldLocationHelper.getLastKnownLocation();
            if (location != null) {
                validLocationData = true;
                mLatitude = location.first;
                mLongitude = location.second;
            }
        } else {
            validLocationData = false;
        }
    }

    /**
     * Linear scan that returns the index of the first element whose type equals the given type, or
     * -1 when none does or the list is empty, so a later duplicate of the same type is never seen.
     * Example: for [ROOT, USB_DEBUGGING_ENABLED, ROOT] and ROOT the result is 0.
     */
    private int findThreatByType(List<DeviceThreat> threats, ThreatType tpyeToFind) {
        for (int i = 0; i < threats.size(); i++) {
            if (threats.get(i).getThreatType().equals(tpyeToFind)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Synchronized so the read-then-add each handler performs on stored events runs for one scan
     * at a time on this instance. The list must not be null, since findThreatByType calls size()
     * on it. newThreat and threatChanged gather the handlers' first and second flags across all
     * types, and forcedViolations gathers event ids from the two list-based handlers.
     */
    public synchronized void processThreats(List<DeviceThreat> deviceThreats) {

        // Refreshes coordinates before any handler runs, so events added in this run carry the
        // position read now; if the helper has no position, the previous reading stays in place as
        // getLocation describes.
        getLocation();

        ArrayList<String> forcedViolations = new ArrayList<>();
        ArrayList<EventType> events = new ArrayList<>();

        boolean newThreat = false;
        boolean threatChanged = false;
        // Driving the loop from the enum rather than the list is what lets handlers see absent
        // types: a type missing from the scan gets a null threat and isRemoved true, which is how
        // stored events for a cleared threat are removed. A type with no branch below is skipped.
        for (ThreatType threatType : ThreatType.values()) {
            DeviceThreat threat = null;
            boolean threatFound = false;
            int threatIndex = -1;
            Pair<Boolean, Boolean> result;

            // The assignment inside the condition keeps the index; threat stays null when the type
            // is absent, so a handler's non-null check and its isRemoved argument always agree.
            if ((threatIndex = findThreatByType(deviceThreats, threatType)) != -1) {

                threat = deviceThreats.get(threatIndex);
                threatFound = true;
            }

            if (threatType.equals(ThreatType.ROOT)) {
                // Each handler returns (new event added, stored events removed). Example: ROOT
                // reported with nothing stored and detection enabled gives (true, false); ROOT
                // absent with two stored ROOT events gives (false, true).
                result = processRootThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.ROOT);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.UNKNOWN_SOURCE_INSTALLATION)) {
                //not checked from API level 26 on
                if (Build.VERSION.SDK_INT >= 26) {
                    // The continue also skips the removal path, so UNKNOWN_SOURCE_INSTALLATION
                    // events already stored are left in place on these versions.
                    continue;
                }
                result = processUnknownSourceInstallationThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.UNKNOWN_SOURCE_INSTALLATION);
                }

                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.SE_LINUX_SECURITY)) {
                result = processSELinuxThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.SE_LINUX_SECURITY);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.USB_DEBUGGING_ENABLED)) {
                result = processUSBDebuggingThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.USB_DEBUGGING_ENABLED);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.THIRD_PARTY_STORES)) {
                result = processThirdPartyStoresThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.THIRD_PARTY_STORES);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.OUT_OF_DATE_OS)) {
                result = processOutDatedOSThreat(threat, !threatFound);

                if (result.first) {
                    newThreat = true;
                    events.add(EventType.OUT_OF_DATE_OS);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.DEVICE_ADMIN_LIST)) {
                //device administrator Installed threat is special case
                Pair<Pair<Boolean, Boolean>, ArrayList<String>> iResult = processDeviceAdministrators(threat, !threatFound);
                // Ids returned here belong to stored events whose data was rewritten because the
                // admin count changed; they are reported one by one after the loop, independent of
                // the new and changed flags.
                forcedViolations.addAll(iResult.second);
                result = iResult.first;

                if (result.first) {
                    newThreat = true;
                    events.add(EventType.DEVICE_ADMIN_LIST);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.DEVICE_ACCESSIBILITY_OPTION)) {

                // Accessibility handling runs only when the policy's isPoc flag is set; otherwise
                // the type is skipped entirely, including removal of its stored events.
                if (!Shield.getInstance().getPolicy().isPoc()) {
                    continue;
                }
                //Accessibility option is special case
                Pair<Pair<Boolean, Boolean>, ArrayList<String>> iResult = processAccessibilityPermissions(threat, !threatFound);
                forcedViolations.addAll(iResult.second);
                result = iResult.first;

                if (result.first) {
                    newThreat = true;
                    events.add(EventType.DEVICE_ACCESSIBILITY_OPTION);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.DEVICE_ENCRYPTED)) {

                result = processDeviceEncryptedThreats(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.DEVICE_ENCRYPTED);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.SCREEN_PASS_CODE_NOT_PRESENT)) {
                result = processScreenPassCodeThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.SCREEN_PASS_CODE_NOT_PRESENT);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.DEV_MODE_ENABLED)) {
                result = processDevModeEnabledThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.DEV_MODE_ENABLED);
                }
                if (result.second) {
                    threatChanged = true;
                }
            } else if (threatType.equals(ThreatType.FAKE_SSL_CERTIFICATES)) {
                result = processFakeSSLCertificatesThreat(threat, !threatFound);
                if (result.first) {
                    newThreat = true;
                    events.add(EventType.FAKE_SSL_CERTIFICATES);
                }
                if (result.second) {
                    threatChanged = true;
                }
            }else if (threatType.equals(ThreatType.APP_TAMPERED)) {
                // APP_TAMPERED has no handler and stores nothing: if the scan contains it, the
                // process exits at once. Types earlier in enum order have already written or
                // removed their events, but types after it and the violation sending below never
                // run.
                if (threatFound) {
                    KLog.d("Signature mismatch, killing ...");
                    System.exit(0);
                }
            }

        } // end of loop of all basic threat types

        // A single violation send covers the whole run, whether one or several types added or
        // removed events.
        if (newThreat || threatChanged) {
            ViolationService.SendViolation(mContext);
        }

        // Forced sends go out per event id even when neither flag is set, since a count update in
        // the admin or accessibility handler leaves both flags false.
        if (!forcedViolations.isEmpty()) {
            for (int i = 0; i < forcedViolations.size(); ++i) {
                ViolationService.SendViolationStatusForced(mContext, forcedViolations.get(i));
            }
        }

        // Added events already refreshed the UI inside their handlers, so this refresh is needed
        // only for removals.
        if (threatChanged) {
            updateASUI();
        }

    }

    /**
     * Every single-event handler follows this shape. Stored events of the type are fetched first.
     * If the scan reported the threat, an event is added only when none is stored and
     * Shield.detectThreat allows the type, so a persisting threat is recorded once and the second
     * flag stays false. If the threat is absent and isRemoved is set, all stored events of the
     * type are removed and the second flag reports whether any were.
     */
    private Pair<Boolean, Boolean> processRootThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;
        // A probe carrying only the event type is the key for the stored-event lookup.
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.ROOT);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.ROOT)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.ROOT)) {
                DBEvent dbEvent = new DBEvent(EventType.ROOT);
                dbEvent.setName("Root");
                // The os.version system property goes into the extra description and the threat's
                // reason into the first extra data, as the SSL handler also does with its reason.
                dbEvent.setExtraDescription(System.getProperty("os.version"));
                dbEvent.setTimestamp(System.currentTimeMillis());
                dbEvent.setExtraDataOne(threat.getReason());
                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }

                // Severity comes from the policy's root entry, read at the moment the event is
                // built.
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getRoot().severity);
                // The event is stored and the UI refreshed right away; processThreats relies on
                // this and refreshes after the loop only when events were removed.
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            }
            threatChanged = false;
        } else {
            // Both conditions are needed: isRemoved with nothing stored leaves the flag false, so
            // no violation is sent for a threat that was never recorded.
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Same flow as processRootThreat, reached only below API level 26; the first extra data lists
     * each affected package as a JSON object under the "Package Name" key, and is left unset when
     * the list is empty.
     */
    private Pair<Boolean, Boolean> processUnknownSourceInstallationThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.UNKNOWN_SOURCE_INSTALLATION);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.UNKNOWN_SOURCE_INSTALLATION)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.UNKNOWN_SOURCE_INSTALLATION)) {
                DBEvent dbEvent = new DBEvent(EventType.UNKNOWN_SOURCE_INSTALLATION);
                dbEvent.setName("Unknown Source Installation");
                dbEvent.setTimestamp(System.currentTimeMillis());
                if (!threat.getAffectedPackages().isEmpty()) {
                    JSONArray iSourceAppsArray = new JSONArray();
                    // The try surrounds the whole loop, so a JSONException stops adding entries
                    // and the array keeps those built so far; the error is logged and the event is
                    // still stored.
                    try {
                        for (int i = 0; i < threat.getAffectedPackages().size(); ++i) {
                            JSONObject iSourceJsonObj = new JSONObject();
                            iSourceJsonObj.put("Package Name", threat.getAffectedPackages().get(i));

                            iSourceAppsArray.put(iSourceJsonObj);
                        }
                    } catch (JSONException e) {
                        KLog.e(e);
                    }
                    dbEvent.setExtraDataOne(iSourceAppsArray.toString());
                }

                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getUnknownSource().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            }
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Same flow as processRootThreat with no extra data; the policy's SELinux entry supplies the
     * severity.
     */
    private Pair<Boolean, Boolean> processSELinuxThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.SE_LINUX_SECURITY);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.SE_LINUX_SECURITY)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.SE_LINUX_SECURITY)) {
                DBEvent dbEvent = new DBEvent(EventType.SE_LINUX_SECURITY);
                dbEvent.setName("SELinux is not enforcing");
                dbEvent.setTimestamp(System.currentTimeMillis());

                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getSeLinuxSecurity().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            }
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Same flow as processRootThreat with no extra data; severity comes from the policy's USB
     * debugging entry.
     */
    private Pair<Boolean, Boolean> processUSBDebuggingThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.USB_DEBUGGING_ENABLED);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.USB_DEBUGGING_ENABLED)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.USB_DEBUGGING_ENABLED)) {
                DBEvent dbEvent = new DBEvent(EventType.USB_DEBUGGING_ENABLED);
                dbEvent.setName("USB Debugging Enabled");
                dbEvent.setTimestamp(System.currentTimeMillis());

                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getUsbDebuggable().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            }
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Same flow as processRootThreat; the new event's first extra data is a JSON array holding the
     * package name, name and version of each affected app.
     */
    private Pair<Boolean, Boolean> processThirdPartyStoresThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;

        DBEvent iEvent = new DBEvent(EventType.THIRD_PARTY_STORES);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.THIRD_PARTY_STORES)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.THIRD_PARTY_STORES)) {
                DBEvent iEventObj = new DBEvent(EventType.THIRD_PARTY_STORES);
                iEventObj.setName("Third Party Sources");
                iEventObj.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    iEventObj.setValidLocation(true);
                    iEventObj.setLatitude(mLatitude);
                    iEventObj.setLongitude(mLongitude);
                }

                JSONArray iAppsJsonArray = new JSONArray();
                // A JSONException for one app is ignored and that app's object, with whatever keys
                // were set before the failure, is still appended, so the array has one entry per
                // affected app. Example: three affected apps give a three-element array even if
                // one put fails.
                for (int i = 0; i < threat.getAffectedPackages().size(); ++i) {
                    JSONObject iAppJsonObj = new JSONObject();
                    try {
                        iAppJsonObj.put("PackageName", threat.getAffectedPackages().get(i).getPackageName());
                        iAppJsonObj.put("Name", threat.getAffectedPackages().get(i).getName());
                        iAppJsonObj.put("Version", threat.getAffectedPackages().get(i).getVersionName());
                    } catch (JSONException e) {
                    }

                    iAppsJsonArray.put(iAppJsonObj);
                }
                iEventObj.setExtraDataOne(iAppsJsonArray.toString());
                iEventObj.setSeverity(Shield.getInstance().getPolicy().getThirdPartyStores().severity);

                ActiveShieldEventRoutines.AddEvent(mContext, iEventObj);
                updateASUI();

                newThreatDetected = true;
            }
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    private Pair<Boolean, Boolean> processOutDatedOSThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;

        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.OUT_OF_DATE_OS);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.OUT_OF_DATE_OS)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.OUT_OF_DATE_OS)) {
                DBEvent dbEvent = new DBEvent(EventType.OUT_OF_DATE_OS);
                dbEvent.setName("Outdated OS");
                dbEvent.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }
                // The release string of the running OS is stored as an object under "OS Version";
                // a JSONException is logged and leaves the object empty, which is still stored.
                JSONObject iSourceAppsObj = new JSONObject();
                try {
                    iSourceAppsObj.put("OS Version", Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    KLog.e(e);
                }
                dbEvent.setExtraDataOne(iSourceAppsObj.toString());
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getOutdatedOS().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            }
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Like the other handlers but with a third outcome: when an event already exists and the
     * number of affected apps differs from the stored count, the stored event is rewritten in
     * place and its id is returned for a forced violation, without setting either flag. Extra data
     * one holds the app list as JSON and extra data two the count as text, which is what makes
     * that comparison possible.
     */
    private Pair<Pair<Boolean, Boolean>, ArrayList<String>> processDeviceAdministrators(DeviceThreat threat
            , boolean isRemoved) {
        // Every path below assigns threatChanged before the return, so this starting value is
        // never what is returned.
        boolean newThreatDetected = false, threatChanged = true;
        ArrayList<String> forcedViolationIds = new ArrayList<>();
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.DEVICE_ADMIN_LIST);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.DEVICE_ADMIN_LIST)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.DEVICE_ADMIN_LIST)) {
                DBEvent iEventObj = new DBEvent(EventType.DEVICE_ADMIN_LIST);
                iEventObj.setName("Device Administrators");
                iEventObj.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    iEventObj.setValidLocation(true);
                    iEventObj.setLatitude(mLatitude);
                    iEventObj.setLongitude(mLongitude);
                }

                JSONArray iAppsJsonArray = new JSONArray();
                for (int i = 0; i < threat.getAffectedPackages().size(); ++i) {
                    JSONObject iAppJsonObj = new JSONObject();
                    try {
                        iAppJsonObj.put("PackageName", threat.getAffectedPackages().get(i).getPackageName());
                        iAppJsonObj.put("Name", threat.getAffectedPackages().get(i).getName());
                        iAppJsonObj.put("Version", threat.getAffectedPackages().get(i).getVersionName());
                    } catch (JSONException e) {
                    }

                    iAppsJsonArray.put(iAppJsonObj);
                }

                // The first affected app's package name becomes the event's package name; index 0
                // is read, so a reported threat is expected to list at least one app.
                iEventObj.setPackageName(threat.getAffectedPackages().get(0).getPackageName());
                iEventObj.setExtraDataOne(iAppsJsonArray.toString());
                // The count is stored as decimal text so a later run can compare against it; for
                // example, three admin apps store "3".
                iEventObj.setExtraDataTwo(String.valueOf(threat.getAffectedPackages().size()));
                iEventObj.setSeverity(Shield.getInstance().getPolicy().getDeviceAdmins().severity);

                ActiveShieldEventRoutines.AddEvent(mContext, iEventObj);
                updateASUI();
                newThreatDetected = true;
            } else {
                // Reached when the threat is reported but an event already exists or detection is
                // off for the type. Integer.valueOf returns a boxed value compared with an int, so
                // it is unboxed and compared numerically. Example: stored "2" and three affected
                // apps give 2 != 3, so the stored event is refreshed; stored "3" with three
                // different apps gives no update, since only the count is checked.
                if (!iStoredEvents.isEmpty() && iStoredEvents.get(0).getExtraDataTwo() != null
                        && threat != null && Integer.valueOf(iStoredEvents.get(0).getExtraDataTwo())
                        != threat.getAffectedPackages().size()) {
                    //update extra data
                    JSONArray iAppsJsonArray = new JSONArray();
                    for (int i = 0; i < threat.getAffectedPackages().size(); ++i) {
                        JSONObject iAppJsonObj = new JSONObject();
                        try {
                            iAppJsonObj.put("PackageName", threat.getAffectedPackages().get(i).getPackageName());
                            iAppJsonObj.put("Name", threat.getAffectedPackages().get(i).getName());
                            iAppJsonObj.put("Version", threat.getAffectedPackages().get(i).getVersionName());
                        } catch (JSONException e) {
                        }

                        iAppsJsonArray.put(iAppJsonObj);
                    }

                    // The first app's name and package name are written along with the rebuilt
                    // list and the new count, so the next run compares against the updated count.
                    App app = threat.getAffectedPackages().get(0);
                    ActiveShieldEventRoutines.UpdateExtraData(iStoredEvents.get(0).getEventId(), app.getName(), app.getPackageName(),
                            iAppsJsonArray.toString(), String.valueOf(threat.getAffectedPackages().size()));


                    // Only the first stored event is updated and reported, matching the
                    // one-event-per-type rule that the add path keeps.
                    forcedViolationIds.add(iStoredEvents.get(0).getEventId());
                }
            }
            // Both the add path and the update path report no removal.
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }
        return new Pair<>(new Pair<>(newThreatDetected, threatChanged), forcedViolationIds);
    }

    /**
     * Same three outcomes as processDeviceAdministrators, reached only when the policy's isPoc
     * flag is set; the event's name is the first affected app's name rather than a fixed label.
     */
    private Pair<Pair<Boolean, Boolean>, ArrayList<String>> processAccessibilityPermissions(DeviceThreat
                                                                                                    threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = true;
        ArrayList<String> forcedViolationIds = new ArrayList<>();
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.DEVICE_ACCESSIBILITY_OPTION);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.DEVICE_ACCESSIBILITY_OPTION)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.DEVICE_ACCESSIBILITY_OPTION)) {
                DBEvent dbEvent = new DBEvent(EventType.DEVICE_ACCESSIBILITY_OPTION);
                dbEvent.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }

                JSONArray iAppsJsonArray = new JSONArray();
                for (int i = 0; i < threat.getAffectedPackages().size(); ++i) {
                    JSONObject iAppJsonObj = new JSONObject();
                    try {
                        iAppJsonObj.put("PackageName", threat.getAffectedPackages().get(i).getPackageName());
                        iAppJsonObj.put("Name", threat.getAffectedPackages().get(i).getName());
                        iAppJsonObj.put("Version", threat.getAffectedPackages().get(i).getVersionName());
                    } catch (JSONException e) {
                    }

                    iAppsJsonArray.put(iAppJsonObj);
                }

                // Index 0 is read, so a reported threat is expected to list at least one app.
                App app = threat.getAffectedPackages().get(0);
                dbEvent.setName(app.getName());
                dbEvent.setPackageName(app.getPackageName());
                dbEvent.setExtraDataOne(iAppsJsonArray.toString());
                // The app count is kept as text in extra data two, the value the update branch
                // below compares on later runs.
                dbEvent.setExtraDataTwo(String.valueOf(threat.getAffectedPackages().size()));
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getAppsWithAccessibilityOption().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            } else {
                if (!iStoredEvents.isEmpty() && iStoredEvents.get(0).getExtraDataTwo() != null
                        && threat != null && Integer.valueOf(iStoredEvents.get(0).getExtraDataTwo())
                        != threat.getAffectedPackages().size()) {
                    //update extra data
                    JSONArray iAppsJsonArray = new JSONArray();
                    for (int i = 0; i < threat.getAffectedPackages().size(); ++i) {
                        JSONObject iAppJsonObj = new JSONObject();
                        try {
                            iAppJsonObj.put("PackageName", threat.getAffectedPackages().get(i).getPackageName());
                            iAppJsonObj.put("Name", threat.getAffectedPackages().get(i).getName());
                            iAppJsonObj.put("Version", threat.getAffectedPackages().get(i).getVersionName());
                        } catch (JSONException e) {
                        }

                        iAppsJsonArray.put(iAppJsonObj);
                    }

                    App app = threat.getAffectedPackages().get(0);
                    // This update passes the first app's name, the rebuilt list and the new count
                    // for the first stored event.
                    ActiveShieldEventRoutines.UpdateExtraData(iStoredEvents.get(0).getEventId(), app.getName(),
                            iAppsJsonArray.toString(), String.valueOf(threat.getAffectedPackages().size()));
                    // The stored event's id is returned so processThreats sends a forced violation
                    // status for it after the loop.
                    forcedViolationIds.add(iStoredEvents.get(0).getEventId());
                }
            }
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }
        return new Pair<>(new Pair<>(newThreatDetected, threatChanged), forcedViolationIds);
    }

    /**
     * Same flow as processRootThreat with no extra data; severity comes from the policy's
     * device-encryption entry.
     */
    private Pair<Boolean, Boolean> processDeviceEncryptedThreats(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;

        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.DEVICE_ENCRYPTED);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.DEVICE_ENCRYPTED)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.DEVICE_ENCRYPTED)) {
                DBEvent iEventObj = new DBEvent(EventType.DEVICE_ENCRYPTED);
                iEventObj.setName("Device encryption");
                iEventObj.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    iEventObj.setValidLocation(true);
                    iEventObj.setLatitude(mLatitude);
                    iEventObj.setLongitude(mLongitude);
                }
                iEventObj.setSeverity(Shield.getInstance().getPolicy().getDeviceEncrypted().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, iEventObj);
                updateASUI();
                newThreatDetected = true;
            }

            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Same flow as processRootThreat with no extra data; the policy's screen-passcode entry
     * supplies the severity.
     */
    private Pair<Boolean, Boolean> processScreenPassCodeThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.SCREEN_PASS_CODE_NOT_PRESENT);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.SCREEN_PASS_CODE_NOT_PRESENT)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.SCREEN_PASS_CODE_NOT_PRESENT)) {
                DBEvent dbEvent = new DBEvent(EventType.SCREEN_PASS_CODE_NOT_PRESENT);
                dbEvent.setName("Screen passcode not present");
                dbEvent.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getScreenPasscode().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);

                updateASUI();
                newThreatDetected = true;
            }

            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Same flow as processRootThreat with no extra data; severity is taken from the policy's
     * developer-mode entry.
     */
    private Pair<Boolean, Boolean> processDevModeEnabledThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.DEV_MODE_ENABLED);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.DEV_MODE_ENABLED)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.DEV_MODE_ENABLED)) {
                DBEvent dbEvent = new DBEvent(EventType.DEV_MODE_ENABLED);
                dbEvent.setName("Developer Mode Enabled");
                dbEvent.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getDevModeEnabled().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            }
            threatChanged = false;
        } else {
            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }

    /**
     * Same flow as processRootThreat; the threat's reason is stored as the first extra data, as
     * the root handler also does.
     */
    private Pair<Boolean, Boolean> processFakeSSLCertificatesThreat(DeviceThreat threat, boolean isRemoved) {
        boolean newThreatDetected = false, threatChanged = false;
        DBEvent iEvent = new DBEvent();
        iEvent.setEventType(EventType.FAKE_SSL_CERTIFICATES);
        ArrayList<ActiveShieldEvent> iStoredEvents = ActiveShieldEventRoutines.IsEventThreatOnDB(iEvent);

        if (threat != null && threat.getThreatType().equals(ThreatType.FAKE_SSL_CERTIFICATES)) {
            if (iStoredEvents.isEmpty() && Shield.detectThreat(EventType.FAKE_SSL_CERTIFICATES)) {
                DBEvent dbEvent = new DBEvent(EventType.FAKE_SSL_CERTIFICATES);
                dbEvent.setName("SSL Certificates");
                dbEvent.setExtraDataOne(threat.getReason());
                dbEvent.setTimestamp(System.currentTimeMillis());
                if (validLocationData) {
                    dbEvent.setValidLocation(true);
                    dbEvent.setLatitude(mLatitude);
                    dbEvent.setLongitude(mLongitude);
                }
                dbEvent.setSeverity(Shield.getInstance().getPolicy().getFakeSSLCertificates().severity);
                ActiveShieldEventRoutines.AddEvent(mContext, dbEvent);
                updateASUI();
                newThreatDetected = true;
            }
            threatChanged = false;
        } else {

            if (isRemoved && !iStoredEvents.isEmpty()) {
                threatChanged = removeEvents(iStoredEvents);
            } else {
                threatChanged = false;
            }
        }

        return new Pair<>(newThreatDetected, threatChanged);
    }


    /**
     * Removes every given event by id, stamping each removal with the current time, and returns
     * true when at least one removal was requested. An empty list returns false with no calls; the
     * handlers call it only with a non-empty list, so from them it returns true.
     */
    private boolean removeEvents(ArrayList<ActiveShieldEvent> events) {
        boolean removed = false;
        for (int i = 0; i < events.size(); ++i) {
            // Calendar.getInstance() is called per event, so each removal gets its own current
            // time.
            ActiveShieldEventRoutines.RemoveEvent(mContext, events.get(i).getEventId(), Calendar.getInstance().getTime());
            removed = true;
        }

        return removed;
    }

    /**
     * The single place the UI refresh is triggered; handlers call it after each added event, and
     * processThreats after removals.
     */
    private void updateASUI() {
        UpdateVulnerability.update(mContext);
    }
}
