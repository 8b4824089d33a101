package com.zennorex.active.shield.setup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennorex.active.shield.utils.BetterCertUtils;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.calveria.log.KLog;

/**
 * IntentService that registers (or unregisters) this device with the company server on its worker
 * thread, through RegistrationManager, with the stored server address and user, the CSR and the
 * device UUID.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    private static final String EXTRA_REGISTER = "register";
    private static final String EXTRA_FORCE = "force";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * @param register        true registers the device, false drops the stored registration
     * @param forceReRegister send the registration even if the device is already registered
     */
    public static void UpdateRegistration(Context context, boolean register, boolean forceReRegister) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra(EXTRA_REGISTER, register);
        intent.putExtra(EXTRA_FORCE, forceReRegister);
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
            startForeground(4007, ForegroundUtils.GetSyncingNotification(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String serverAddress = CompanyInfo.getCompanyServerAddress(context);
        // Nothing to register with until the device is activated.
        if (serverAddress == null || intent == null) {
            KLog.d(TAG, "no company server, registration skipped");
            return;
        }
        RegistrationManager registrationManager = new RegistrationManager(context, serverAddress, CompanyInfo.getUserID(context));
        if (intent.getBooleanExtra(EXTRA_REGISTER, true)) {
            registrationManager.register(intent.getBooleanExtra(EXTRA_FORCE, false),
                    new BetterCertUtils(context).getCSR(), BetterDevice.GetDeviceUUID(context), false);
        } else {
            registrationManager.unregister();
        }
    }
}
