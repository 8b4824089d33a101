/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed token triggers re-registration, and
 * each data message is wrapped in a GcmMessageHandler that decides what to run.
 */
package com.zennorex.active.shield.fcm;

import android.text.TextUtils;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calveria.log.KLog;

import java.util.Map;

public class ActiveShieldMessagingServiceService extends FirebaseMessagingService {


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Re-registers only once a company server address is stored, so a token change before
        // setup is ignored.
        if (!TextUtils.isEmpty(CompanyInfo.getCompanyServerAddress(getApplicationContext()))) {
            RegistrationIntentService.UpdateRegistration(getApplicationContext(), true, true);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        KLog.i("GCM Command Received");

        Map data = message.getData();
        GcmMessageHandler handler = new GcmMessageHandler(getApplicationContext(), data);

        String event = handler.getEvent();
        // A message with no event entry is dropped without any action.
        if (event != null) {
            // Commands run only on an activated device. Otherwise only upload_logs is honoured, so
            // logs can still be collected from devices that are not enrolled.
            if (ActiveShieldApplication.isASActivated(getApplicationContext())) {
                handler.takeAction();
            } else {
                KLog.d("gcm received while device is not enrolled");
                if (event.equals(GcmMessageHandler.UPLOAD_LOGS))
                    handler.uploadLogs();
            }
        }
    }

}
