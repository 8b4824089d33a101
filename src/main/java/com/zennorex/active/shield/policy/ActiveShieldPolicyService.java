/*
 * Fetches the device's shield policy from the company server on an IntentService worker thread and
 * applies it. UpdateActiveShieldPolicy starts the service, as a foreground service from Android O
 * on, and onCreate posts the matching notification. A successful fetch saves the policy and
 * switches stored enforced events to warn when their new action is no longer ENFORCE. It then
 * sends violations, clears threats, broadcasts AS_POLICY_CHANGED, sends a heartbeat and schedules
 * the heartbeat alarm. Last, it applies Knox enforcement and fetches the privacy policy. The DLP
 * driver is started after every update attempt.
 */
package com.zennorex.active.shield.policy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.DLPDriver;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.enforce.EnforceKnox;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.privacy.PrivacyPolicy;
import com.zennorex.active.shield.report.CleanUpThreat;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.scheduler.ActiveShieldAlarm;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ActiveShieldPolicyService extends IntentService {
    private static final String ACTION_UPDATE_SHIELD_POLICY = "com.zennorex.active.shield.policy.action.UPDATE_SHIELD_POLICY";
    private static final String TAG = ActiveShieldPolicyService.class.getSimpleName();
    /**
     * Local broadcast action sent after a new policy is saved; listeners must register through
     * LocalBroadcastManager to get it.
     */
    public static final String AS_POLICY_CHANGED = "as_policy_changed";

    private static Logger LOGGER = LoggerFactory.getLogger(ActiveShieldPolicyService.class);

    public ActiveShieldPolicyService() {
        super("ActiveShieldPolicyService");
    }

    public static void UpdateActiveShieldPolicy(Context context) {
        Intent intent = new Intent(context, ActiveShieldPolicyService.class);
        intent.setAction(ACTION_UPDATE_SHIELD_POLICY);
        // From Android O on, the service is started with startForegroundService, which is why
        // onCreate calls startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The system requires this call soon after startForegroundService; 4007 is passed as
            // the notification id.
            startForeground(4007,
                    ForegroundUtils.GetSyncingNotification(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (ACTION_UPDATE_SHIELD_POLICY.equals(action)) {
            String serverAddress = CompanyInfo.getCompanyServerAddress(getApplicationContext());
            handleActionUpdatePolicy(serverAddress);
            // This runs even when the server address is empty or the fetch failed, because
            // handleActionUpdatePolicy returns or logs in those cases without throwing.
            processNetworkPolicy(serverAddress);
        }
    }

    private void switchThreatStatus(Policy oldPolicy, Policy newPolicy) {
        // Only the events returned for the false argument are checked, and each one is looked up
        // in both policies by its event type.
        ArrayList<ActiveShieldEvent> events = com.zennorex.active.shield.database.events.ActiveShieldEventRoutines.GetAllEvents(false);
        for(int i=0; i< events.size(); i++) {
            EventType eventType = events.get(i).getEventType();
            String oldAction = oldPolicy.getThreatPolicy(eventType).action;
            String newAction = newPolicy.getThreatPolicy(eventType).action;
            // Example: ENFORCE in the old policy and WARN in the new one switches the event to
            // warn. ENFORCE to ENFORCE, WARN to ENFORCE, or any null action leaves the event
            // unchanged.
            if (oldAction != null && newAction != null &&
                    oldAction.equals(Threat.Action.ENFORCE.toString()) &&
                    !newAction.equals(Threat.Action.ENFORCE.toString()))
                com.zennorex.active.shield.database.events.ActiveShieldEventRoutines.SwitchToWarn(events.get(i).getEventId());
        }
    }

    /**
     * Handle action UpdatePolicy in the provided background thread with the provided
     * parameters.
     */
    private void handleActionUpdatePolicy(String serverAddress) {
        try {
            // An empty address skips the fetch and every step that follows it.
            if(TextUtils.isEmpty(serverAddress))
                return;

            KLog.d("fetching agent policy");
            DBPolicy newPolicy = Shield.getInstance().fetchPolicyFromServer(serverAddress, BetterDevice.GetDeviceUUID(getApplicationContext()));
            // When the fetch returns null, savePolicy is never called and all follow-up steps are
            // skipped.
            if (newPolicy != null) {
                // The old policy is read before savePolicy so that switchThreatStatus can compare
                // old and new actions.
                Policy oldPolicy = Shield.getInstance().getPolicy();
                KLog.i("saving agent policy ...");
                Shield.getInstance().savePolicy(newPolicy);
                LOGGER.info("policy saved");
                // getPolicy is read again after savePolicy to supply the new side of the
                // comparison.
                switchThreatStatus(oldPolicy, Shield.getInstance().getPolicy());
                ViolationService.SendViolation(getApplicationContext());
                new CleanUpThreat(getApplicationContext()).clear();
                broadcastPolicyChange(getApplicationContext());
                HeartbeatService.Send(getApplicationContext());
                new ActiveShieldAlarm(getApplicationContext()).scheduleHeartBeatAlarm();

                EnforceKnox knoxEnforcer = new EnforceKnox(getApplicationContext());
                knoxEnforcer.enforce();

                PrivacyPolicy privacyPolicy = new PrivacyPolicy(getApplicationContext(), CompanyInfo.getCompanyServerAddress(getApplicationContext()));
                privacyPolicy.fetch();
            }
        } catch (IOException | JSONException e) {
            KLog.e(TAG, "", e);
        }
    }

    private void processNetworkPolicy(String serverAddress) {
        DLPDriver.Start(getApplicationContext(), serverAddress);
    }

    private static void broadcastPolicyChange(Context context) {
        Intent intent = new Intent(AS_POLICY_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
