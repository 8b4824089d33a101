/*
 * Reconciles the app threats found by a scan with the events already stored for them. For each of
 * the four handled threat types, the stored events are compared with the threat list. Packages
 * with no event yet become new incidents through the inherited addAppThreatIncident. Events whose
 * package is uninstalled or missing from the list are removed. After all types are processed, one
 * violation report and one UI refresh follow if anything was added or removed.
 */
package com.zennorex.active.shield.manage;

import android.content.Context;
import android.util.Pair;

import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.UpdateVulnerability;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.report.ViolationService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppThreatManager extends ThreatManager {

    private Context mContext;

    public AppThreatManager(Context mContext, ActiveShieldLocationHelper activeShieldLocationHelper) {
        super(mContext, activeShieldLocationHelper);
        this.mContext = mContext;
    }

    /**
     * synchronized keeps two passes on the same instance from reconciling the event store at the
     * same time.
     */
    public synchronized void processThreats(List<AppThreat> threats) {
        boolean notification = false;
        boolean updateUI = false;
        List<EventType> list = new ArrayList<>();

        // ThreatType values with no case below are skipped; each case maps to the EventType of the
        // same name.
        for (ThreatType threatType : ThreatType.values()) {
            switch (threatType) {
                case APP_REPACKAGED:
                    Pair<Boolean, Boolean> stringBooleanPair = processAppThreats(threats, EventType.APP_REPACKAGED);
                    if (stringBooleanPair.first) {
                        list.add(EventType.APP_REPACKAGED);
                        notification = true;
                    }

                    if (stringBooleanPair.second) {
                        updateUI = true;
                    }
                    break;
                case MALWARE:

                    stringBooleanPair = processAppThreats(threats, EventType.MALWARE);
                    if (stringBooleanPair.first) {
                        list.add(EventType.MALWARE);
                        notification = true;
                    }

                    if (stringBooleanPair.second) {
                        updateUI = true;
                    }
                    break;
                case APP_BLACK_LIST:
                    stringBooleanPair = processAppThreats(threats, EventType.APP_BLACK_LIST);
                    if (stringBooleanPair.first) {
                        list.add(EventType.APP_BLACK_LIST);
                        notification = true;
                    }

                    if (stringBooleanPair.second) {
                        updateUI = true;
                    }
                    break;
                case LEAKY_APP:
                    Pair<Boolean, Boolean> s = processAppThreats(threats, EventType.LEAKY_APP);
                    if (s.first) {
                        list.add(EventType.LEAKY_APP);
                        notification = true;
                    }

                    if (s.second) {
                        updateUI = true;
                    }
                    break;
            }
        }
        // One report and one refresh cover every type that changed in this pass.
        if (notification || updateUI) {
            ViolationService.SendViolation(mContext);
            updateASUI();
        }
    }

    /**
     * Returns (an incident was added, an event was removed) for one event type. The stored events
     * are read once up front, so incidents added in the first loop are not seen by the removal
     * loop.
     */
    private Pair<Boolean, Boolean> processAppThreats(List<AppThreat> threats, EventType malwareType) {
        boolean notificationNeeded = false;
        boolean updateNeeded = false;
        ArrayList<ActiveShieldEvent> events = ActiveShieldEventRoutines.GetEventsByType(malwareType, false, false);

        for (int i = 0; i < threats.size(); i++) {

            boolean foundEvent = false;

            for (int k = 0; k < events.size(); k++) {
                // Stored events keep the package name in extra data one, which
                // addAppThreatIncident sets; a match means the threat is already recorded.
                if (threats.get(i).getApp().getPackageName().equals(events.get(k).getExtraDataOne())) {
                    foundEvent = true;
                    break;
                }
            }

            if (!foundEvent) {
                // Threat and event types are compared by their string names; a threat of another
                // type is left to its own pass.
                if (malwareType.toString().equals(threats.get(i).getThreatType().toString())) {
                    // Policy decides whether this type is detected; when it is off, no incident is
                    // stored and no notification is flagged.
                    if (Shield.detectThreat(malwareType)) {
                        addAppThreatIncident(threats.get(i), malwareType);
                        notificationNeeded = true;
                    }
                }
            }
        }

        for (int i = 0; i < events.size(); i++) {

            boolean installed = DeviceApps.IsAppInstalled(mContext, events.get(i).getExtraDataOne());
            // An event is stale once no reported threat refers to its package anymore
            boolean threatFixed = true;

            // The package match ignores threat type, so an event stays while any threat in the
            // list names its package. For example, a MALWARE event for package p is kept if the
            // list holds only an APP_REPACKAGED threat for p.
            for (int j = 0; j < threats.size(); j++) {
                if (threats.get(j).getApp().getPackageName().equals(events.get(i).getExtraDataOne())) {
                    threatFixed = false;
                }
            }

            // With an empty threat list, every stored event of this type is removed.
            if (!installed || threatFixed) {
                removeEvents(events.get(i));
                updateNeeded = true;
            }

        }
        return new Pair<>(notificationNeeded, updateNeeded);
    }

    private boolean removeEvents(ArrayList<ActiveShieldEvent> list) {
        boolean returnValue = false;
        for (int i = 0; i < list.size(); i++) {
            ActiveShieldEventRoutines.RemoveEvent(mContext, list.get(i).getEventId(), Calendar.getInstance().getTime());
            returnValue = true;
        }

        return returnValue;
    }

    private void removeEvents(ActiveShieldEvent event) {
        ActiveShieldEventRoutines.RemoveEvent(mContext, event.getEventId(), Calendar.getInstance().getTime());
    }

    private void updateASUI() {
        UpdateVulnerability.update(mContext);
    }

}
