package com.zennorex.active.shield.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.UpdateVulnerability;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.BetterThreatMetadata;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.zennorex.active.shield.utils.ShieldNotification;
import com.calveria.log.KLog;

import java.util.ArrayList;

/**
 * Sends stored events that have any conviction response to the threat conviction endpoint and
 * stores the verdicts returned. When any come back, it refreshes vulnerability state and threats
 * and sends violations.
 */
public class ServerConvictionValidatorService extends IntentService
{
    /**
     * Starts this service to check the server for conviction results. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void CheckServerForConvictionResults(Context context)
    {
        Intent intent = new Intent(context, ServerConvictionValidatorService.class);

        // From Android O the service must be started as a foreground service, matched by
        // startForeground in onCreate.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }


    public ServerConvictionValidatorService()
    {
        super("ServerConvictionValidatorService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            // Notification id 4006 differs from the 4007 used by HeartbeatService.
            startForeground(4006, ForegroundUtils.GetScanningNotification(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String conviction_url;
        ArrayList<ConvictionResult> scorpionUUIDs;
        ShieldNotification.ShowAllThreatNotification(getApplicationContext()); //after the system is initialized, immediately show the threat notification

        ArrayList<ActiveShieldEvent> latestEvents = ActiveShieldEventRoutines.GetAllEventsWithAnyConvictionResponse(false);
        ArrayList<BetterThreatMetadata> threatMetadata = new ArrayList<>();
        Threat threat;

        // If the array list is empty, skip the functions because there is no use in running the below functions if there is no events to send to the server
        if (!latestEvents.isEmpty())
        {
            //get all of the full events and create a easy access thread metadata so that we don't save the big events everywhere
            for (int i = 0; i < latestEvents.size(); i++)
            {
                threat = Shield.getInstance().getPolicy().getThreatPolicy(latestEvents.get(i).getEventType());

                // Events whose type has no threat policy are left out of the request.
                if (threat != null)
                {
                    BetterThreatMetadata threatMeta = new BetterThreatMetadata(latestEvents.get(i).getEventId());
                    threatMeta.setTimestamp(latestEvents.get(i).getTimestamp());
                    threatMeta.setThreatType(threat.type);

                    threatMetadata.add(threatMeta);
                }
            }

            //either pull the new endpoint from the policy or use the default of uploading back to the same scorpion server
            String url_threat = Shield.getInstance().getPolicy().getThreatServerConvictionUrl();
            // Used when the policy gives no conviction URL.
            if (url_threat == null)
            {
                url_threat = "https://threats.example/violations/bulk_add/";
            }
            conviction_url = url_threat;
            KLog.d("Threat Conviction Endpoint URL " + conviction_url);

            ServerThreatVerify verifier = new ServerThreatVerify(getApplicationContext(), CompanyInfo.getCompanyServerAddress(getApplicationContext()), conviction_url, CompanyInfo.getUserID(getApplicationContext()), BetterDevice.GetDeviceUUID(getApplicationContext()));
            //query the servers
            scorpionUUIDs = verifier.runServerThreatCheck(threatMetadata);

            // With no results, nothing is updated or sent. The notification is still refreshed
            // below.
            if (!scorpionUUIDs.isEmpty())
            {
                //update the stored conviction status of each returned event
                for (int i = 0; i < scorpionUUIDs.size(); i++)
                {
                    // Each result is written back by its event id, with true and the result's ML,
                    // Scorpion and suspicious flags.
                    ActiveShieldEventRoutines.UpdateServerConvictionStatus(getApplicationContext(), scorpionUUIDs.get(i).getId(), true, scorpionUUIDs.get(i).isConvictedByMl(), scorpionUUIDs.get(i).isConvictedByScorpion(), scorpionUUIDs.get(i).isSuspicious());
                }

                KLog.d("updating app after server conviction status changed ...");
                UpdateVulnerability.update(getApplicationContext());
                ((ActiveShieldApplication)getApplicationContext()).reloadThreats();

                ViolationService.SendViolation(getApplicationContext());
            }
        }

        // Shown again so the notification reflects any conviction changes. This runs whether or
        // not there were events.
        ShieldNotification.ShowAllThreatNotification(getApplicationContext());
    }

}
