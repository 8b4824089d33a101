/*
 * Removes stored events that the current policy no longer wants kept. clear() reads the policy and
 * all events once. It removes every event whose threat type is disabled in the policy. When the
 * policy lists whitelisted apps, it also removes each repackaged-app or malware event whose
 * package is on that list.
 */
package com.zennorex.active.shield.report;

import android.content.Context;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class CleanUpThreat
{
    private Context mContext;

    public CleanUpThreat(Context context){
        mContext = context;
    }

    public void clear()
    {
        ArrayList<ActiveShieldEvent> events;
        Policy policy = Shield.getInstance().getPolicy();

        String[] whiteListedApps = policy.getWhiteListedApps();
        //remove the threats based on the enable option, if threat policy has been updated
        events = ActiveShieldEventRoutines.GetAllEvents(false);
        for(int i = 0; i < events.size(); i++){
            Threat threat = policy.getThreatPolicy(events.get(i).getEventType());
            // Event types with no threat entry in the policy are kept.
            if(threat != null && !threat.enabled){
                ActiveShieldEventRoutines.RemoveEvent(mContext, events.get(i).getEventId(), Calendar.getInstance(Locale.US).getTime());
            }
        }

        //remove whitelist apps
        if (whiteListedApps == null || whiteListedApps.length <= 0)
        {
            return;
        }
        for (int i = 0; i < events.size(); i++)
        {
            // Only these two event types are matched against the whitelist by package name; this
            // pass never removes events of other types.
            if (events.get(i).getEventType() == EventType.APP_REPACKAGED || events.get(i).getEventType() == EventType.MALWARE)
            {
                if (Arrays.asList(whiteListedApps).contains(events.get(i).getPackageName()))
                {
                    ActiveShieldEventRoutines.RemoveEvent(mContext, events.get(i).getEventId(), Calendar.getInstance(Locale.US).getTime());
                }
            }
        }
    }
}
