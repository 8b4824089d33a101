package com.zennorex.active.shield;

import android.content.Context;
import android.os.Environment;

import com.zennorex.active.shield.policy.ActiveShieldPolicyService;
import com.zennorex.active.shield.process.GeneralFileObserver;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.report.ServerConvictionValidatorService;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.scan.ScanService;
import com.zennorex.active.shield.scheduler.ActiveShieldAlarm;
import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.zennorex.active.shield.utils.AgentVersionUtil;

/**
 * This class starts all services required by Shield active monitoring to
 * monitor enrolled applications and report them.
 */

public class StartUpTasks {
    private Context mContext;


    public StartUpTasks(Context context){
        this.mContext = context;
    }

    /**
     * Starts scanning, the watch for APKs saved to Downloads, heartbeats, alarms, policy,
     * registration, violation reporting, conviction checks and location collection in this order,
     * all with the same context.
     */
    public void run() {
        ScanService.Start(mContext, false);
        GeneralFileObserver.getInstance(mContext, Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath()).start();
        HeartbeatService.Send(mContext);
        ActiveShieldAlarm shieldAlarm = new ActiveShieldAlarm(mContext);
        shieldAlarm.scheduleHeartBeatAlarm();
        shieldAlarm.scheduleViolationReportAlarm();
        ActiveShieldPolicyService.UpdateActiveShieldPolicy(mContext);
        RegistrationIntentService.UpdateRegistration(mContext, true, false);
        ViolationService.SendViolation(mContext);
        // On an app update, registration is sent a second time with the last flag set, and only
        // then is the new version saved.
        if(AgentVersionUtil.IsAppUpdated(mContext)) {
            RegistrationIntentService.UpdateRegistration(mContext, true, true);
            AgentVersionUtil.SaveLatestAppVersion(mContext);
        }

        ServerConvictionValidatorService.CheckServerForConvictionResults(mContext);
        // start location collection here.
        ActiveShieldLocationHelper activeShieldLocationHelper = new ActiveShieldLocationHelper(mContext);
        activeShieldLocationHelper.initialize();
    }


}
