/*
 * Turns the policy and the stored threat events into per-event enforcement alarms, kept in a
 * private preference file, and starts or stops EnforceLauncherService to act on them. run picks
 * the events whose threat policy is an enabled ENFORCE action. For each it chooses an interval in
 * seconds (the regular one, the override one, or none), converts it to milliseconds and passes the
 * resulting actions to schedule. schedule reconciles them with the stored entries: stale entries
 * are removed, matching ones are rewritten when needed, and new ones are added. Each save also
 * records the event's last enforce time and starts the launcher service. Every entry is keyed by
 * the hash of the event's UUID and holds "lastEnforcedAt,interval".
 */
package com.zennorex.active.shield.enforce;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Threat;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EnforceScheduler {

    /**
     * Extra key for the alarm id carried by the broadcast to ActiveShieldEnforceAlarmReceiver.
     */
    static final String ENFORCE_ALARM_ID = "enforce_alarm_id";
    private static final String ENFORCE_SCHEDULE_PREF = "enforce_schedule";
    /**
     * A separate preference file that holds one global last-enforced timestamp, written by
     * SetLastEnforcedTime.
     */
    private static final String LAST_SCHEDULE_PREF = "last_enforced_schedule";
    private static final String ENFORCE_LAST_ENFORCED_KEY = "last_enforced";

    private Policy mPolicy;
    /**
     * May be null when only the stored-alarm readers are used, as in EnforceLauncherService. run
     * needs it non-null.
     */
    private ArrayList<ActiveShieldEvent> mThreats;
    private Context mContext;

    public EnforceScheduler(Context context, Policy policy, ArrayList<ActiveShieldEvent> threats) {
        mContext = context;
        mPolicy = policy;
        mThreats = threats;
    }

    public synchronized void run() {

        ArrayList<EnforceAction> possibilities = new ArrayList<>();
        for (int i = 0; i < mThreats.size(); i++) {
            ActiveShieldEvent e = mThreats.get(i);
            Threat threatPolicy = mPolicy.getThreatPolicy(e.getEventType());
            // skip threats whose policy is not an enabled enforce action
            if (threatPolicy == null || !threatPolicy.action.equals(Threat.Action.ENFORCE.toString()) || !threatPolicy.enabled) {
                 continue;
            }

            // The hash of the event's UUID is stable across runs for the same event.
            // UUID.fromString throws IllegalArgumentException if the event id is not a UUID.
            int ID = UUID.fromString(e.getEventId()).hashCode();
            KLog.d("Enforcing id --> " + ID);
            long interval = -1;
            // The override applies only while the event is suppressed. An unsuppressed event uses
            // the regular interval.
            if (threatPolicy.override) { // check for override cases
                if (!e.isSuppressed()) {
                    KLog.d("Enforcing with regular interval");
                    interval = threatPolicy.enforcementInterval;
                } else { // at this point we figure out that the user is actually currently suppressed
                    // An override interval of -1 turns enforcement off while the event stays
                    // suppressed.
                    if (threatPolicy.overrideInterval == -1) {
                        interval = -1;
                    } else { // we need to enforce according to override policy
                        long lastSuppressedTimeStamp =
                                ActiveShieldEventRoutines.GetLastSuppressedDate(e.getEventId()).getTime();
                        // overrideInterval is in seconds, so it is scaled to ms here. A suppression
                        // at 10000 with an override of 30 gives 40000.
                        long lastEnforceTimeStamp = lastSuppressedTimeStamp +
                                threatPolicy.overrideInterval * 1000;
                        // Once the override window has passed, the event is un-suppressed and the
                        // regular interval resumes.
                        if (System.currentTimeMillis() > lastEnforceTimeStamp) {
                            KLog.d("Setting enforcement interval back from override ...");
                            interval = threatPolicy.enforcementInterval;
                            ActiveShieldEventRoutines.UpdateSuppressStatus(e.getEventId(),
                                    false,
                                    null);
                        } else {
                            KLog.d("Enforcing with override interval ...");
                            // Still in seconds at this point. It is scaled together with the other
                            // cases below.
                            interval = threatPolicy.overrideInterval;
                        }
                    }
                }
            } else {
                interval = threatPolicy.enforcementInterval;
            }

            // -1 from any branch means no alarm. The event is left out, and schedule then removes
            // any stored entry for it.
            if (interval != -1) {
                EnforceAction enforcementAction = new EnforceAction(ID);
                enforcementAction.setEventType(e.getEventType());
                // interval is specified in policy by second
                interval = (interval * 1000);
                enforcementAction.setInterval(interval);
                // Compared against the stored millisecond interval. A result of -1 means no entry
                // exists yet, which does not count as a change.
                long lastInterval = getAlarmInterval(String.valueOf(ID));

                if (lastInterval != -1 && (lastInterval != interval)) {
                    KLog.d("Enforcing interval changed ...");
                    enforcementAction.setChangeEnforcingInterval(true);
                } else {
                    enforcementAction.setChangeEnforcingInterval(false);
                }

                enforcementAction.setThreatID(e.getEventId());
                possibilities.add(enforcementAction);
            }
        }

        // let's create/schedule
        schedule(possibilities);
    }

    private void schedule(ArrayList<EnforceAction> possibilities) {

        KLog.d("scheduling items ...");
        ArrayList<Pair<String, Long>> alarmIds = getAlarmIds();
        if (!alarmIds.isEmpty()) {
            // purge deleted ones
            for (int i = 0; i < alarmIds.size(); i++) {
                String id = alarmIds.get(i).first;
                // indexOf works here only because EnforceAction.equals compares ids alone.
                int index = possibilities.indexOf(new EnforceAction(Integer.valueOf(id)));
                if (index == -1) { // alarm is no longer viable, we need to remove it from prefs
                    KLog.d("Removing an alarm with id --> " + id);
                    removeAlarm(Integer.valueOf(id));
                } else {
                    long lastEnforceTimeStamp = getLastEnforcedTime();
                    // An entry is rewritten, with its last-enforced time reset to now, when the
                    // action's timestamp is -1, when the global last-enforced time is later than
                    // the stored one, or when the interval changed. run never sets the action's
                    // timestamp, so the first condition holds for every action it builds. Each
                    // matching entry is therefore re-saved, and the launcher started again, on
                    // every run.
                    if (possibilities.get(index).getLastThreatEnforceTimestamp() == -1 ||
                            lastEnforceTimeStamp > alarmIds.get(i).second ||
                            possibilities.get(index).isChangeEnforcingInterval()) {

                        long ts = System.currentTimeMillis();
                        KLog.d("Saving/Updating alarm with id " + id);
                        saveAlarm(possibilities.get(index).getThreatID(), Integer.valueOf(id),
                                possibilities.get(index).getInterval(), ts);
                    }
                }
            }
        }

        // time to add the un-added ones ...
        ArrayList<EnforceAction> unAdded = new ArrayList<>();
        // Actions whose id has no stored entry are new. Ids are compared in string form, which
        // matches the preference keys.
        for (int i = 0; i < possibilities.size(); i++) {
            EnforceAction theAction = possibilities.get(i);
            boolean exists = false;
            for (int j = 0; j < alarmIds.size(); j++) {
                if (alarmIds.get(j).first.equals(String.valueOf(theAction.getId()))) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                unAdded.add(theAction);
            }
        }

        if (!unAdded.isEmpty()) {
            for (int i = 0; i < unAdded.size(); i++) {
                int id = unAdded.get(i).getId();
                KLog.d("Saving new alarm with id --> " + id);
                // A new entry starts its timer at the current time.
                saveAlarm(unAdded.get(i).getThreatID(),
                        id,
                        unAdded.get(i).getInterval(),
                        System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns the second stored field, the interval in milliseconds. For "5000,30000" it returns
     * 30000, and it returns -1 when the id has no entry.
     */
    public long getAlarmInterval(String id) {
        SharedPreferences prefs = mContext.getSharedPreferences(ENFORCE_SCHEDULE_PREF, Context
                .MODE_PRIVATE);

        String data = prefs.getString(id, null);
        if (data != null) {
            return Long.parseLong(data.split(",")[1]);
        }
        return -1;
    }

    /**
     * Pairs each stored id with the first stored field, the last-enforced time. schedule compares
     * that time against getLastEnforcedTime.
     */
    public ArrayList<Pair<String, Long>> getAlarmIds() {
        ArrayList<Pair<String, Long>> thePairs = new ArrayList<>();
        SharedPreferences prefs = mContext.getSharedPreferences(ENFORCE_SCHEDULE_PREF, Context
                .MODE_PRIVATE);
        Map<String, ?> idKeys = prefs.getAll();
        if (idKeys != null && !idKeys.isEmpty()) {
            Set<String> keys = idKeys.keySet();
            for (String key : keys) {
                String data = prefs.getString(key, null);
                if (data != null) {
                    thePairs.add(new Pair<>(key, Long.parseLong(data.split(",")[0])));
                }
            }
        }

        return thePairs;
    }

    /**
     * Pairs each stored id with its interval in milliseconds. EnforceLauncherService picks the
     * smallest of these.
     */
    public ArrayList<Pair<String, Long>> getAlarmIntervals() {

        ArrayList<Pair<String, Long>> thePairs = new ArrayList<>();
        SharedPreferences prefs = mContext.getSharedPreferences(ENFORCE_SCHEDULE_PREF, Context
                .MODE_PRIVATE);
        Map<String, ?> idKeys = prefs.getAll();
        if (idKeys != null && !idKeys.isEmpty()) {
            Set<String> keys = idKeys.keySet();
            for (String key : keys) {
                String data = prefs.getString(key, null);
                if (data != null) {
                    thePairs.add(new Pair<>(key, Long.parseLong(data.split(",")[1])));
                }
            }
        }
        return thePairs;
    }

    /**
     * Removes every stored entry, then stops the launcher service, which drops its pending
     * relaunch.
     */
    public void purgeAlarms() {

        KLog.d("purging enforcer alarms ... ");
        ArrayList<Pair<String, Long>> theList = getAlarmIds();
        for (int i = 0; i < theList.size(); i++) {
            removeAlarm(Integer.valueOf(theList.get(i).first));
        }
        EnforceLauncherService.stop(mContext);
    }

    /**
     * Writes "lastEnforcedAt,interval" under the id, records the same time on the event, and
     * starts the launcher for this threat. apply writes to disk asynchronously, but later reads in
     * this process already see the new value.
     */
    private void saveAlarm(String threatID, int id, long interval, long lastEnforcedAt) {

        KLog.d(String.format(Locale.US, "saving alarm with id %d, interval %d", id, interval));
        ActiveShieldEventRoutines.UpdateLastEnforceTimestamp(threatID, lastEnforcedAt);
        SharedPreferences prefs = mContext.getSharedPreferences(ENFORCE_SCHEDULE_PREF, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(String.valueOf(id),
                String.valueOf(lastEnforcedAt) + "," +
                        String.valueOf(interval));
        e.apply();
        EnforceLauncherService.start(mContext, threatID);
    }

    /**
     * Only the preference entry is removed. The launcher service keeps running.
     */
    private void removeAlarm(int id) {
        SharedPreferences prefs = mContext.getSharedPreferences(ENFORCE_SCHEDULE_PREF, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.remove(String.valueOf(id));
        e.apply();
    }

    /**
     * Returns -1 until SetLastEnforcedTime has been called, and -1 never exceeds a stored time.
     */
    private long getLastEnforcedTime() {
        SharedPreferences mPref = mContext.getSharedPreferences(LAST_SCHEDULE_PREF,
                Context.MODE_PRIVATE);
        return mPref.getLong(ENFORCE_LAST_ENFORCED_KEY, -1);
    }

    /**
     * The alarm id doubles as the request code, so each id gets its own PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes the extra on an existing one.
     */
    private PendingIntent getEnforcementPendingIntent(int alarmID) {

        Intent requestIntent = new Intent(mContext, ActiveShieldEnforceAlarmReceiver.class);
        requestIntent.putExtra(ENFORCE_ALARM_ID, alarmID);
        return PendingIntent.getBroadcast(mContext, alarmID, requestIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    /**
     * Records the global last-enforced time. schedule re-saves every entry whose stored time is
     * earlier than this value.
     */
    public static void SetLastEnforcedTime(Context context, long timeStamp) {
        SharedPreferences mPref = context.getSharedPreferences(LAST_SCHEDULE_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = mPref.edit();
        e.putLong(ENFORCE_LAST_ENFORCED_KEY, timeStamp);
        e.apply();
    }
}
