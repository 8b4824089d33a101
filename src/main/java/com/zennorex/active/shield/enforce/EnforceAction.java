/*
 * Holds one enforcement that EnforceScheduler builds for a threat event: the alarm id, the
 * interval (EnforceScheduler stores it in milliseconds), the event type and the threat id. It also
 * carries two flags that decide whether an already stored alarm gets rewritten.
 */
package com.zennorex.active.shield.enforce;

import com.zennorex.active.shield.model.EventType;

public class EnforceAction {

    private long interval;
    private EventType mEventType;
    /**
     * Alarm id, used as the preference key for the stored schedule entry.
     */
    private int id;

    // set by default as false
    private boolean changeEnforcingInterval = false;
    /**
     * Stays -1 unless it is set. The scheduler treats -1 as a reason to re-save an alarm that
     * already exists.
     */
    private long lastThreatEnforceTimestamp = -1;
    private String threatID;

    public String getThreatID() {
        return threatID;
    }

    public void setThreatID(String threatID) {
        this.threatID = threatID;
    }

    public void setEventType(EventType mEventType) {
        this.mEventType = mEventType;
    }

    public EnforceAction(int id) {
        this.id = id;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public EventType getEventType() {
        return mEventType;
    }

    public int getId() {
        return id;
    }

    public boolean isChangeEnforcingInterval() {
        return changeEnforcingInterval;
    }

    public void setChangeEnforcingInterval(boolean changeEnforcingInterval) {
        this.changeEnforcingInterval = changeEnforcingInterval;
    }

    public long getLastThreatEnforceTimestamp() {
        return lastThreatEnforceTimestamp;
    }

    public void setLastThreatEnforceTimestamp(long lastThreatEnforceTimestamp) {
        this.lastThreatEnforceTimestamp = lastThreatEnforceTimestamp;
    }

    /**
     * Equality compares only the id. This lets the scheduler find an action with indexOf by
     * building a throwaway instance from a stored alarm id.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof EnforceAction) {
            EnforceAction e = (EnforceAction) obj;
            return this.id == e.getId();
        }
        return false;
    }

}
