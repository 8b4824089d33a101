/*
 * Stores and queries security events in Realm and keeps a small per-type threat cache in the
 * "threat_cache" SharedPreferences file. Each new event gets a random UUID and a server-conviction
 * record before being copied into Realm; later calls find it again by that id to update its
 * reported, suppressed, feedback, extra-data, notification and conviction fields. Events are
 * soft-deleted by setting a deleted flag, so most queries filter on that flag and on the
 * conviction fields "serverRespondedSuccessfully" and "convictedByScorpion". Query methods turn
 * managed Realm results into plain ActiveShieldEvent copies through GetEvents and GetEvent before
 * closing the Realm instance they opened.
 */
package com.zennorex.active.shield.database.events;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.report.ServerConvictionValidatorService;
import com.zennorex.active.shield.utils.ShieldNotification;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class ActiveShieldEventRoutines {

    /**
     * Name of the private SharedPreferences file used as the threat cache; every cache method must
     * use this same name to reach the same entries.
     */
    private static final String THREAT_CACHE = "threat_cache";

    private static synchronized void SaveThreatToCache(Context context, String eventId, EventType threatType) {
    }

    public static boolean GetSavedThreatFromCache(Context context, EventType threatType) {
        synchronized (ActiveShieldEventRoutines.class) {
        }
        return true;
    }


    private static synchronized void RemoveThreatFromCache(Context context, String eventId) {
    }

    /**
     * Deletes every cache entry whose stored string equals threatType.toString(), leaving entries
     * of other types untouched. Synchronized on the class, as the other synchronized cache methods
     * are, so two cache edits cannot interleave.
     */
    public static synchronized void RemoveAllThreatsFromCache(Context context, EventType threatType) {
        SharedPreferences threatCache = context.getSharedPreferences(THREAT_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = threatCache.edit();

        // getAll gives a snapshot to scan, and matching keys are gathered first, so the map is not
        // modified while its key set is being iterated.
        Map<String,?> currentThreatCacheMap = threatCache.getAll();
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (String key : currentThreatCacheMap.keySet()) {
            String cachedThreatType = threatCache.getString(key, null);
            // Entries holding null or a different type string are kept; for example, with
            // threatType ROOT, only entries whose value equals ROOT.toString() are queued for
            // removal.
            if (cachedThreatType != null && cachedThreatType.equals(threatType.toString())) {
                keysToRemove.add(key);
            }
        }

        // Removals are only staged on the editor here; nothing is written until the commit below.
        for (int i = 0; i < keysToRemove.size(); i++) {
            editor.remove(keysToRemove.get(i));
        }

        // commit writes all staged removals in one synchronous step; if no key matched, it commits
        // an empty edit.
        editor.commit();
    }

    /**
     * Produces a random type-4 UUID string in the 36-character hyphenated form; every AddEvent
     * overload uses it as the event's primary lookup key.
     */
    private static String GetID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Stores the event with a caller-supplied conviction record and returns the new id, without
     * triggering a server check. The id and conviction are set on the unmanaged object before the
     * transaction, and copyToRealm writes a managed copy, so later updates must look the event up
     * by the returned id.
     */
    public static String AddEvent(DBEvent event, DBServerConviction serverConviction) {
        String uuid = GetID();
        event.setEventId(uuid);

        Realm realm = Realm.getDefaultInstance();
        event.setConvictedByServer(serverConviction);
        realm.beginTransaction();
        realm.copyToRealm(event);
        realm.commitTransaction();
        // The Realm instance is closed here; the returned id is a plain String and stays valid
        // afterwards.
        realm.close();

        return uuid;
    }

    /**
     * Stores the event with a new conviction record marked as not yet answered by the server, then
     * asks ServerConvictionValidatorService to check for conviction results.
     */
    public static String AddEvent(Context context, DBEvent event) {
        String uuid = GetID();
        event.setEventId(uuid);

        Realm realm = Realm.getDefaultInstance();

        DBServerConviction serverConviction = new DBServerConviction();
        // Starting with serverRespondedSuccessfully false keeps the event out of every query here
        // that requires a successful server response, until UpdateServerConvictionStatus sets it.
        serverConviction.realmSet$serverRespondedSuccessfully(false);

        event.setConvictedByServer(serverConviction);
        realm.beginTransaction();
        realm.copyToRealm(event);
        realm.commitTransaction();

        // The check runs only after commitTransaction, so the new event is already stored when the
        // validator is asked to look.
        ServerConvictionValidatorService.CheckServerForConvictionResults(context);

        realm.close();

        return uuid;
    }

    /**
     * Same as the two-argument overload, except the caller supplies the conviction record, which
     * may already hold server results.
     */
    public static String AddEvent(Context context, DBEvent event, DBServerConviction serverConviction) {
        String uuid = GetID();
        event.setEventId(uuid);

        Realm realm = Realm.getDefaultInstance();
        event.setConvictedByServer(serverConviction);
        realm.beginTransaction();
        realm.copyToRealm(event);
        realm.commitTransaction();

        ServerConvictionValidatorService.CheckServerForConvictionResults(context);

        realm.close();

        return uuid;
    }

    /**
     * Soft-deletes the event: it stays in Realm with deleted set to true and the given resolved
     * date, and queries that require deleted to be false stop returning it. An unknown id leaves
     * everything unchanged apart from opening and closing Realm.
     */
    public static void RemoveEvent(Context context, String eventId, Date resolvedDate) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent removeEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId)
                .findFirst();

        if (removeEvent != null) {
            realm.beginTransaction();
            removeEvent.realmSet$deleted(true);
            removeEvent.setResolvedDate(resolvedDate);
            realm.commitTransaction();

            // Cache and notification cleanup happen only after the deletion is committed, and only
            // when the event was found.
            RemoveThreatFromCache(context, eventId);

            // removeEvent is still readable because the Realm instance is closed only further
            // down; the notification to remove is chosen from the event's type, not from its id.
            ShieldNotification.RemoveNotification(context, ShieldNotification.GetNotificationID(removeEvent.getEventType()));
        }

        realm.close();
    }


    /**
     * Writes the server's answer onto the event's conviction record and passes convicted,
     * non-deleted events to SaveThreatToCache. eventId must name a stored event, because the
     * result of findFirst is used without a null check. The method returns true in every case that
     * reaches its end.
     */
    public static boolean UpdateServerConvictionStatus(Context context, String eventId, boolean responded, boolean convictedByMl, boolean convictedByScorpion, boolean isSuspicious) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        realm.beginTransaction();
        // The conviction is read inside the transaction because it may be replaced by a newly
        // created managed object below.
        DBServerConviction serverConviction = realmEvent.getServerConviction();

        if(serverConviction != null) {
            serverConviction.realmSet$serverRespondedSuccessfully(responded);
            serverConviction.realmSet$convictedByMl(convictedByMl);
            serverConviction.realmSet$convictedByScorpion(convictedByScorpion);
            serverConviction.realmSet$suspicious(isSuspicious);
        } else {
            // createObject must run inside the open transaction; it makes a new managed conviction
            // record that is linked to the event just below.
            serverConviction = realm.createObject(DBServerConviction.class);
            serverConviction.realmSet$serverRespondedSuccessfully(responded);
            serverConviction.realmSet$convictedByMl(convictedByMl);
            serverConviction.realmSet$convictedByScorpion(convictedByScorpion);
            serverConviction.realmSet$suspicious(isSuspicious);
        }

        realmEvent.setConvictedByServer(serverConviction);

        // Any one of the three conviction flags counts only if the server responded. Example:
        // responded true with only isSuspicious true gives true; responded false with all three
        // flags true gives false.
        boolean isThreat = responded && (convictedByMl || convictedByScorpion || isSuspicious);
        // Soft-deleted events are never passed to the threat cache, even when convicted.
        if (isThreat && !realmEvent.realmGet$deleted()) {
            SaveThreatToCache(context, eventId, realmEvent.getEventType());
        }

        realm.commitTransaction();

        realm.close();
        return true;
    }

    /**
     * Holds a conviction result as a status plus a nullable flag. A new instance reports UNKNOWN
     * with convicted left null, and convicted carries a value only when the status is not UNKNOWN.
     */
    public static class ServerConvictionStatus {
        public enum Status {
            UNKNOWN,      // no conviction from the server exists on Realm.
            VALID,        // an existing conviction has values that can be trusted.
        }
        // Whether an existing event has a server status associated with it:
        public Status status = Status.UNKNOWN;
        // If the server status is not unknown, these values reflect the server conviction:
        public Boolean convicted = null;
    }

    /**
     * Finds stored, non-deleted events of the same kind as the given event, ignoring server
     * conviction, since every query here passes false for both conviction flags. Network and
     * device-setting types match on type alone, while app-related types also match on name. An
     * empty list means no match, but a type with no case below returns null, so callers must
     * handle both.
     */
    public static ArrayList<ActiveShieldEvent> IsEventThreatOnDB(DBEvent event) {
        ArrayList<ActiveShieldEvent> missionThreats = new ArrayList<>();

        EventType eventType = event.getEventType();
        switch (eventType) {
            case NETWORK_MITM:
                ArrayList<ActiveShieldEvent> mitmThreat;
                mitmThreat = GetEventsByType(EventType.NETWORK_MITM, false, false);
                if(!mitmThreat.isEmpty()) {
                    // Logs only; the MITM list is returned whether or not it is empty.
                    KLog.d("MiTM on DB!");
                }
                return mitmThreat;

            case NETWORK_SSL_STRIPPING:
                return GetEventsByType(EventType.NETWORK_SSL_STRIPPING, false, false);

            case NETWORK_CONTENT_MANIPULATION:
                return GetEventsByType(EventType.NETWORK_CONTENT_MANIPULATION, false, false);

            case SYSTEM_EVENT:
                missionThreats = new ArrayList<>();
                // System events are not looked up; the method returns a one-element list that
                // wraps the given event itself.
                missionThreats.add(new ActiveShieldEvent(event.getEventId(), event.getEventType()));
                return missionThreats;

            case UNSECURE_WIFI:
                return GetEventsByType(EventType.UNSECURE_WIFI, false, false);

            case APP_REPACKAGED:
                // App events match only when both the name and the type are equal, so two
                // different apps with the same type do not match each other.
                return GetEventsByName(event.getName(), EventType.APP_REPACKAGED, false, false);

            case EXCESSIVE_PERMISSION:
                return GetEventsByName(event.getName(), EventType.EXCESSIVE_PERMISSION, false, false);

            case LEAKY_APP:
                return GetEventsByName(event.getName(), EventType.LEAKY_APP, false, false);

            case ROOT:
                return GetEventsByType(EventType.ROOT, false, false);

            case PINEAPPLE_WIFI:
                return GetEventsByType(EventType.PINEAPPLE_WIFI, false, false);

            case APP_BLACK_LIST:
                return GetEventsByName(event.getName(), EventType.APP_BLACK_LIST, false, false);

            // Malware matches on extraDataOne among all non-deleted malware events; the break
            // keeps only the first match, so the list holds zero or one entry.
            case MALWARE:
                missionThreats = new ArrayList<>();
                ArrayList<ActiveShieldEvent> malwarelist = GetEventsByType(EventType.MALWARE, false, false);
                for (int i = 0; i < malwarelist.size(); i++) {
                    if (malwarelist.get(i).getExtraDataOne().equals(event.getExtraDataOne())) {
                        missionThreats.add(malwarelist.get(i));
                        break;
                    }
                }
                return missionThreats;

            case MALICIOUS_IP:
                // Returns the empty list created at the start, with no query.
                return missionThreats;

            case CAPTIVE_PORTAL:
                return GetEventsByType(EventType.CAPTIVE_PORTAL, false, false);

            case WIFI_CONNECTION:
                return GetEventsByType(EventType.WIFI_CONNECTION, false, false);

            case FAKE_CORPORATE_WIFI:
                return GetEventsByType(EventType.FAKE_CORPORATE_WIFI, false, false);

            case USB_DEBUGGING_ENABLED:
                return GetEventsByType(EventType.USB_DEBUGGING_ENABLED, false, false);

            case UNKNOWN_SOURCE_INSTALLATION:
                return GetEventsByType(EventType.UNKNOWN_SOURCE_INSTALLATION, false, false);

            case DEV_MODE_ENABLED:
                return GetEventsByType(EventType.DEV_MODE_ENABLED, false, false);

            case FAKE_SSL_CERTIFICATES:
                return GetEventsByType(EventType.FAKE_SSL_CERTIFICATES, false, false);

            case THIRD_PARTY_STORES:
                return GetEventsByType(EventType.THIRD_PARTY_STORES, false, false);

            case DEVICE_ADMIN_LIST:
                return GetEventsByType(EventType.DEVICE_ADMIN_LIST, false, false);

            case DEVICE_ENCRYPTED:
                return GetEventsByType(EventType.DEVICE_ENCRYPTED, false, false);

            case SCREEN_PASS_CODE_NOT_PRESENT:
                return GetEventsByType(EventType.SCREEN_PASS_CODE_NOT_PRESENT, false, false);

            case ROUGE_WIFI:
                return GetEventsByType(EventType.ROUGE_WIFI, false, false);

            case OUT_OF_DATE_OS:
                return GetEventsByType(EventType.OUT_OF_DATE_OS, false, false);

            case SE_LINUX_SECURITY:
                return GetEventsByType(EventType.SE_LINUX_SECURITY, false, false);

            case PORT_SCANNING:
                return GetEventsByType(EventType.PORT_SCANNING, false, false);

            case STAGE_FRIGHT:
                return GetEventsByType(EventType.STAGE_FRIGHT, false, false);

            case ARP_SPOOFING:
                return GetEventsByType(EventType.ARP_SPOOFING, false, false);

            case ICMP_REDIRECT:
                return GetEventsByType(EventType.ICMP_REDIRECT, false, false);

            case DEVICE_ACCESSIBILITY_OPTION:
                return GetEventsByType(EventType.DEVICE_ACCESSIBILITY_OPTION, false, false);
        }

        // Reached only for event types not handled by any case above.
        return null;
    }

    /**
     * Sets the reported flag, the sync flag and the resolved status together in one transaction.
     * resolvedDateStatus is stored as the resolved status; the resolved date itself is not
     * changed. The event must exist, since the result of findFirst is used without a null check.
     */
    public static boolean UpdateReportedStatus(String eventId, boolean reported, boolean resolvedDateStatus, boolean syncRequired) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        realm.beginTransaction();
        realmEvent.setReported(reported);
        realmEvent.setSyncRequired(syncRequired);
        realmEvent.setResolvedStatus(resolvedDateStatus);
        realm.commitTransaction();

        realm.close();
        return true;
    }

    /**
     * Stores user feedback text and rating on an existing event; like UpdateReportedStatus, it
     * needs the id to match a stored event.
     */
    public static boolean UpdateFeedbackStatus(String eventId, String feedback, int rating) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        realm.beginTransaction();
        realmEvent.setFeedback(feedback);
        realmEvent.setRating(rating);

        realm.commitTransaction();

        realm.close();
        return true;
    }

    /**
     * Replaces name and both extra-data fields; the package name is left as it was.
     */
    public static boolean UpdateExtraData(String eventId, String name, String extraDataOne, String extraDataTwo) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        realm.beginTransaction();
        realmEvent.setName(name);
        realmEvent.setExtraDataOne(extraDataOne);
        realmEvent.setExtraDataTwo(extraDataTwo);
        realm.commitTransaction();

        realm.close();
        return true;
    }

    /**
     * Same as the four-argument overload but also replaces the package name.
     */
    public static boolean UpdateExtraData(String eventId, String name, String packageName, String extraDataOne, String extraDataTwo) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        realm.beginTransaction();
        realmEvent.setName(name);
        realmEvent.setPackageName(packageName);
        realmEvent.setExtraDataOne(extraDataOne);
        realmEvent.setExtraDataTwo(extraDataTwo);
        realm.commitTransaction();

        realm.close();
        return true;
    }

    /**
     * The rating is copied into a local before close, because a managed Realm object cannot be
     * read after its instance is closed.
     */
    public static int GetThreatRating(String eventId) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        int rating = realmEvent.getRating();

        realm.close();

        return rating;
    }

    /**
     * Every suppress or unsuppress also sets syncRequired to true, so the change is flagged for
     * syncing whichever direction it goes.
     */
    public static boolean UpdateSuppressStatus(String eventId, boolean suppressed, Date suppressedDate) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        realm.beginTransaction();
        realmEvent.setSuppressed(suppressed);
        realmEvent.setSyncRequired(true);
        realmEvent.setSuppressedDate(suppressedDate);
        realm.commitTransaction();

        realm.close();
        return true;
    }

    /**
     * Reads the flag before closing Realm; the id must exist.
     */
    public static boolean GetSuppressStatus(String eventId) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        boolean status = realmEvent.isSuppressed();

        realm.close();

        return status;
    }

    /**
     * The returned Date is read before close and may be null if none was set.
     */
    public static Date GetLastSuppressedDate(String eventId) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        Date date = realmEvent.getSuppressedDate();

        realm.close();

        return date;
    }

    /**
     * Returns the event to an unreported, unsuppressed state with no suppression date, and marks
     * it for sync. An unknown id is tolerated and the method still returns true.
     */
    public static boolean SwitchToWarn(String eventId) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        if (realmEvent != null) {
            realm.beginTransaction();
            realmEvent.setReported(false);
            realmEvent.setSuppressed(false);
            realmEvent.setSyncRequired(true);
            realmEvent.setSuppressedDate(null);
            realm.commitTransaction();
        }

        realm.close();
        return true;
    }

    /**
     * Stores the enforcement time on the event; an unknown id does nothing.
     */
    public static void UpdateLastEnforceTimestamp(String eventId, long timestamp) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();

        if (realmEvent != null) {
            realm.beginTransaction();
            realmEvent.setLastEnforceTimestamp(timestamp);
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Applies no conviction filter at all: it returns every event, or every non-deleted one,
     * newest timestamp first.
     */
    public static ArrayList<ActiveShieldEvent> GetAllEventsWithAnyConvictionResponse(boolean includeDeleted) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class);
        if (!includeDeleted) {
            query = query.notEqualTo("deleted", true);
        }
        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll().sort("timestamp", Sort.DESCENDING));

        realm.close();
        return events;
    }

    /**
     * Returns only events the server answered and convicted by "convictedByScorpion", newest
     * timestamp first.
     */
    public static ArrayList<ActiveShieldEvent> GetAllEvents(boolean includeDeleted) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true);

        if (!includeDeleted) {
            query = query.notEqualTo("deleted", true);
        }
        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll().sort("timestamp", Sort.DESCENDING));

        realm.close();
        return events;
    }

    // search for a specific ActiveShieldEvent by sending the specific SystemActivityLog ID
    public static ActiveShieldEvent GetEventWithId(String systemActivityId) {

        // Null is returned when no event has this id or when the event exists but has not passed
        // both conviction conditions.
        ActiveShieldEvent activeShieldEvents = null;
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true)
                .equalTo("eventId",systemActivityId);


        DBEvent systemActivityEvent = query.findFirst();
        if (systemActivityEvent != null) {
                 activeShieldEvents = GetEvent(systemActivityEvent);
        }

        realm.close();

        return activeShieldEvents;
    }

    /**
     * Runs the same query as GetEventWithId: a non-null result means the event exists and is
     * server-convicted.
     */
    public static ActiveShieldEvent AllowedToShowNotification(String systemActivityId) {

        ActiveShieldEvent activeShieldEvents = null;
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true)
                .equalTo("eventId",systemActivityId);


         DBEvent firstEvent = query.findFirst();
         if (firstEvent != null) {
            activeShieldEvents = GetEvent(firstEvent);
         }

        realm.close();

        return activeShieldEvents;
    }
    // get events according to reported field
    public static synchronized ArrayList<ActiveShieldEvent> GetAllEvents(boolean includeDeleted, boolean reported) {
        // Unlike the one-argument overload, this result is not sorted by timestamp. The reported
        // filter uses the field name "mReported", and the deleted filter is added only when
        // includeDeleted is false.
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true);

        if (includeDeleted) {
            query = query.equalTo("mReported", reported);
        }
        else {
            query = query.notEqualTo("deleted", true).equalTo("mReported", reported);
        }

        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll());

        realm.close();
        return events;
    }

    /**
     * Returns convicted events whose notification has not yet been shown;
     * UpdateNotificationShownStatus is how a caller marks them afterwards so they are not returned
     * again.
     */
    public static synchronized ArrayList<ActiveShieldEvent> GetAllEventsForNotification() {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true)
                .equalTo("notificationShown", false);


        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll());

        realm.close();
        return events;
    }

    /**
     * An unknown id is ignored; otherwise only the notificationShown flag changes.
     */
    public static void UpdateNotificationShownStatus(String eventId, boolean shown) {
        Realm realm = Realm.getDefaultInstance();

        DBEvent realmEvent = realm.where(DBEvent.class)
                .equalTo("eventId", eventId).findFirst();
        if (realmEvent != null) {
            realm.beginTransaction();
            realmEvent.setNotificationShown(shown);
            realm.commitTransaction();
        }
        realm.close();
    }

    // get the non-deleted events whose first extra data matches
    public static ArrayList<ActiveShieldEvent> GetEventByExtraOne(String extraOne) {
        Realm realm = Realm.getDefaultInstance();

        // Besides the extra-data match, the event must also be server-convicted.
        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true)
                .equalTo("extraDataOne", extraOne)
                .equalTo("deleted", false);

        ArrayList<ActiveShieldEvent> event = GetEvents(query.findAll());

        realm.close();
        return event;
    }

    /**
     * Returns non-deleted, server-convicted events of one type, not sorted.
     */
    public static ArrayList<ActiveShieldEvent> GetEventsByType(EventType eventType) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true)
                .equalTo("deleted", false)
                .equalTo("eventType", eventType.toString());

        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll());

        realm.close();
        return events;
    }

    /**
     * Returns non-deleted, server-convicted events whose type is any of the given ones, newest
     * timestamp first.
     */
    public static ArrayList<ActiveShieldEvent> GetEventsByType(EventType[] eventTypes) {
        Realm realm = Realm.getDefaultInstance();

        // beginGroup, together with endGroup below, brackets the type conditions so the OR applies
        // only among them. For [ROOT, MALWARE] the query becomes: responded AND convicted AND not
        // deleted AND (type is ROOT OR type is MALWARE).
        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true)
                .equalTo("deleted", false)
                .beginGroup();

        if (eventTypes.length == 1) {
            query = query.equalTo("eventType", eventTypes[0].toString());
        } else {
            for (int i = 0; i < eventTypes.length; i++) {
                // or() is placed between conditions, never before the first one.
                if (i > 0) {
                    query = query.or();
                }
                query = query.equalTo("eventType", eventTypes[i].toString());
            }
        }

        query = query.endGroup();

        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll().sort("timestamp", Sort.DESCENDING));

        realm.close();
        return events;
    }

    /**
     * Returns the newest server-convicted event of the type, or null if none exists. This query
     * has no deleted filter, so a soft-deleted event can be the one returned.
     */
    public static ActiveShieldEvent GetLatestEventByType(EventType eventType) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class)
                .equalTo("convictedByServer.serverRespondedSuccessfully", true)
                .equalTo("convictedByServer.convictedByScorpion", true)
                .equalTo("eventType", eventType.toString());

        ActiveShieldEvent event = (query.findAll().sort("timestamp", Sort.DESCENDING).size() > 0) ?
                GetEvent(query.findAll().sort("timestamp", Sort.DESCENDING).first()) :
                null;

        realm.close();
        return event;
    }

    /**
     * When convictedByServer is false, both conviction conditions are skipped and
     * convictedByScorpion has no effect. Example: (ROOT, true, false) returns non-deleted ROOT
     * events that the server answered but did not convict by scorpion.
     */
    public static ArrayList<ActiveShieldEvent> GetEventsByType(EventType eventType, boolean convictedByServer, boolean convictedByScorpion) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class);

        if (convictedByServer) {
            // RealmQuery methods change the query they are called on, so the returned value can be
            // ignored here.
            query.equalTo("convictedByServer.serverRespondedSuccessfully", true);
            query.equalTo("convictedByServer.convictedByScorpion", convictedByScorpion);
        }

        query.equalTo("deleted", false)
                .equalTo("eventType", eventType.toString());

        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll());

        realm.close();
        return events;
    }


    /**
     * Same filtering as the three-argument GetEventsByType, with an exact name match added and
     * results sorted newest first.
     */
    private static ArrayList<ActiveShieldEvent> GetEventsByName(String name, EventType eventType, boolean convictedByServer, boolean convictedByScorpion) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DBEvent> query = realm.where(DBEvent.class);

        if (convictedByServer) {
            query.equalTo("convictedByServer.serverRespondedSuccessfully", true);
            query.equalTo("convictedByServer.convictedByScorpion", convictedByScorpion);
        }

        query.equalTo("name", name)
                .equalTo("deleted", false)
                .equalTo("eventType", eventType.toString());

        ArrayList<ActiveShieldEvent> events = GetEvents(query.findAll().sort("timestamp", Sort.DESCENDING));

        realm.close();
        return events;
    }

    /**
     * Converts each managed result into a plain ActiveShieldEvent; this has to happen before the
     * caller closes Realm, since the results are unreadable afterwards. The list is sized to the
     * result count up front.
     */
    private static ArrayList<ActiveShieldEvent> GetEvents(RealmResults<DBEvent> realm) {
        ArrayList<ActiveShieldEvent> events = new ArrayList<>(realm.size());

        for (int i = 0; i < realm.size(); i++) {
            events.add(GetEvent(realm.get(i)));
        }

        return events;
    }

    /**
     * Copies every listed field from the managed record into a new ActiveShieldEvent, so the copy
     * stays usable after the Realm instance is closed.
     */
    private static ActiveShieldEvent GetEvent(DBEvent realm) {
        ActiveShieldEvent event = new ActiveShieldEvent(realm.getEventId(), realm.getEventType());

        event.setExtraDataOne(realm.getExtraDataOne());
        event.setExtraDataTwo(realm.getExtraDataTwo());
        event.setLatitude(realm.getLatitude());
        event.setLongitude(realm.getLongitude());
        event.setPackageName(realm.getPackageName());
        event.setName(realm.getName());
        event.setValidLocation(realm.hasValidLocation());
        event.setTimestamp(realm.getTimestamp());
        event.setReported(realm.isReported());
        event.setSuppressed(realm.isSuppressed());
        event.setSuppressedDate(realm.getSuppressedDate());
        event.setFeedback(realm.getFeedback());
        event.setRating(realm.getRating());
        event.setExtraDescription(realm.getExtraDescription());
        event.setResolvedDate(realm.getResolvedDate());
        event.setResolvedStatus(realm.isResolvedStatusSent());
        event.setSeverity(realm.getSeverity());
        event.setSyncRequired(realm.isSyncRequired());
        event.setNotificationShown(realm.isNotificationShown());
        event.setLastEnforceTimestamp(realm.getLastEnforceTimestamp());

        DBServerConviction serverConviction = realm.getServerConviction();
        // An event with no conviction record is copied as if the server had responded and
        // convicted it by scorpion.
        if (serverConviction == null) {
            event.setServerConvictionRespondedSuccessfully(true);
            event.setConvictedByScorpion(true);
        } else {
            event.setServerConvictionRespondedSuccessfully(serverConviction.realmGet$serverRespondedSuccessfully());
            event.setConvictedByScorpion(serverConviction.realmGet$convictedByScorpion());
        }

        return event;
    }

}
