package com.zennorex.active.shield.scan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.BuildConfig;
import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.engine.BetterMTD;
import com.zennorex.active.shield.engine.api.ApiClient;
import com.zennorex.active.shield.engine.network.Benchmark;
import com.zennorex.active.shield.engine.network.WireAnalysis;
import com.zennorex.active.shield.engine.network.WiFiRule;
import com.zennorex.active.shield.engine.threat.Alert;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.DeviceThreat;
import com.zennorex.active.shield.engine.threat.NetworkAlert;
import com.zennorex.active.shield.engine.threat.NetworkThreat;
import com.zennorex.active.shield.engine.upload.APKUploader;
import com.zennorex.active.shield.manage.AppThreatManager;
import com.zennorex.active.shield.manage.DeviceThreatManager;
import com.zennorex.active.shield.manage.NetworkThreatManager;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.scheduler.ActiveShieldAlarm;
import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.zennorex.active.shield.utils.S3Constants;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs the scan engine for the app. Each start hands the engine (BetterMTD, which runs
 * RomanEmpireService) the detection settings of the current policy and starts it again, and
 * schedules the threat-scan alarm that starts this service on the same period. While the service
 * runs it is the engine's listener: app, device and network threats go to the App, Device and
 * Network threat managers, which store them as events and clear the events of threats gone; Wi-Fi
 * changes go to the network threat manager. Stopping the service stops the engine.
 */
public class ScanService extends Service implements BetterMTD.ThreatResult {

    private static final String EXTRA_FORCE_CHECK = "force_check";

    private BetterMTD mBetterMTD;
    private AppThreatManager mAppThreatManager;
    private DeviceThreatManager mDeviceThreatManager;
    private NetworkThreatManager mNetworkThreatManager;

    /**
     * forceCheck runs every check at once instead of waiting for the intervals. From Android O the
     * service is started as a foreground service and onStartCommand promotes it.
     */
    public static void Start(Context context, boolean forceCheck) {
        Intent intent = new Intent(context, ScanService.class);
        intent.putExtra(EXTRA_FORCE_CHECK, forceCheck);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void Stop(Context context) {
        context.stopService(new Intent(context, ScanService.class));
    }

    /**
     * The engine is created here, on the main thread, which is where it delivers its results.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveShieldLocationHelper locationHelper = new ActiveShieldLocationHelper(getApplicationContext());
        mAppThreatManager = new AppThreatManager(getApplicationContext(), locationHelper);
        mDeviceThreatManager = new DeviceThreatManager(getApplicationContext(), locationHelper);
        mNetworkThreatManager = new NetworkThreatManager(getApplicationContext(), locationHelper);

        mBetterMTD = BetterMTD.getInstanceForAS(getApplicationContext());
        mBetterMTD.registerListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Required soon after startForegroundService, so it comes before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ForegroundUtils.ON_GOING_NOTIFICATION_ID,
                    ForegroundUtils.GetScanningNotification(getApplicationContext()));
        }

        // A restart by the system comes without an intent and is not a forced check.
        boolean forceCheck = intent != null && intent.getBooleanExtra(EXTRA_FORCE_CHECK, false);

        // Seconds; the first value forces a check whenever the engine is given its intervals.
        Pair<Boolean, Long> scanParameters = CompanyInfo.GetThreatScanParameters(getApplicationContext());
        long scanPeriod = scanParameters.second;

        configureEngine(Shield.getInstance().getPolicy(), scanParameters.first, scanPeriod * 1000);
        KLog.d("Starting threat scan engine, force check: " + forceCheck);
        if (forceCheck) {
            mBetterMTD.initWithForceCheck();
        } else {
            mBetterMTD.init();
        }

        new ActiveShieldAlarm(getApplicationContext()).scheduleThreatScanAlarm(scanPeriod);

        // Kept running, as the engine's listener, until Stop.
        return START_STICKY;
    }

    /**
     * The engine's settings from the policy: the app white- and blacklists, the VirusTotal ratio
     * (the policy gives a percentage, the engine a fraction), the Wi-Fi rules and fake corporate
     * networks, the trusted certificates, the whitelisted device administrators, the lowest OS
     * version, the upload of side-loaded apps to the malware bucket when the policy asks for it, the
     * checks the policy turns on, and the check intervals in milliseconds.
     */
    private void configureEngine(Policy policy, boolean forceCheckOnNewInterval, long scanInterval) {
        mBetterMTD.setAppActivity(HomeActivity.class.getName());
        mBetterMTD.setNotificationTitle(ForegroundUtils.DEFAULT_TITLE);
        mBetterMTD.setNotificationSubTitle(ForegroundUtils.DEFAULT_SUB_TITLE);
        mBetterMTD.setAdminReceiverClass(ActiveShieldDeviceAdminReceiver.class.getName());
        mBetterMTD.setAppInsightURL(ApiClient.INSIGHT_APP_ENDPOINT_PROD);

        mBetterMTD.setWhitelistedApps(policy.getWhiteListedApps());
        mBetterMTD.setBlacklistedApps(split(policy.getAppBlacklist().blackListedPackages));
        if (policy.getMaliciousApp().avprecentagedetection > 0) {
            mBetterMTD.setVTScore(policy.getMaliciousApp().avprecentagedetection / 100f);
        }

        mBetterMTD.setWhitelistedSSID(policy.getWhiteListedSSID());
        mBetterMTD.setBlacklistedSSID(policy.getBlackListedSSID());
        mBetterMTD.setBlacklistedBSSID(policy.getBlackListedBSSID());
        mBetterMTD.setBlacklistedRule(WiFiRule.BlacklistRule.valueOf(policy.getWiFiBlacklistRule().name()));
        mBetterMTD.setFakeCorporateWiFi(policy.getFakeCorporateWiFi().getWifiList());

        mBetterMTD.setWhitelistedCertificates(policy.getTrustedCertificates());
        mBetterMTD.setWhitelistedAdminPackages(split(policy.getDeviceAdmins().whitelistedDeviceAdministrators));
        mBetterMTD.setMinAPILevel(policy.getOutdatedOS().minOSVersion);
        mBetterMTD.setUploadSideLoadedApps(policy.isUploadAppForAnalysis() ? new APKUploader.Builder()
                .bucket(S3Constants.MALWARE_BUCKET_NAME).withTenant(CompanyInfo.getCompanyServerAddress(this))
                .withUser(CompanyInfo.getUserID(this)).withDevice(BetterDevice.GetDeviceUUID(this))
                .s3Credentials(S3Constants.ACCOUNT_ID, S3Constants.IDENTITY_POOL, S3Constants.UN_AUTH_ROLE,
                        S3Constants.AUTH_ROLE, "us-east-1").build() : null);

        mBetterMTD.setBenchmarkURL(WireAnalysis.BETTER_MOBI_NETWORK_CHECK_URL,
                WireAnalysis.BETTER_MOBI_SSL_STRIP_URL + "/s2.htm", WireAnalysis.BETTER_MOBI_SHA_VALUES, false, null);
        mBetterMTD.setBenchmarkVerification(new ArrayList<>(Collections.singletonList(new Benchmark(
                WireAnalysis.BETTER_MOBI_NETWORK_CHECK_URL, WireAnalysis.BETTER_MOBI_SHA_VALUES))));

        mBetterMTD.setDeepPineAppleCheck(Shield.detectThreat(EventType.PINEAPPLE_WIFI));
        mBetterMTD.detectPortScanningThreat(Shield.detectThreat(EventType.PORT_SCANNING));
        mBetterMTD.setRougeWiFiCheck(Shield.detectThreat(EventType.ROUGE_WIFI));
        mBetterMTD.detectDangerousPermissions(Shield.detectThreat(EventType.DEVICE_ACCESSIBILITY_OPTION));

        mBetterMTD.setForceCheckWhileOverridingInterval(forceCheckOnNewInterval);
        mBetterMTD.setAppCheckInterval(scanInterval);
        mBetterMTD.setDeviceCheckInterval(scanInterval);
        mBetterMTD.setNetworkCheckInterval(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                ? BuildConfig.NETWORK_CHECK_INTERVAL_KITKAT : BuildConfig.NETWORK_CHECK_INTERVAL);
    }

    /**
     * A comma-separated policy list as an array of trimmed entries; null stays null.
     */
    private static String[] split(String list) {
        if (TextUtils.isEmpty(list)) {
            return null;
        }
        String[] entries = list.split(",");
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].trim();
        }
        return entries;
    }

    /**
     * Releasing the engine stops it, unregisters this listener and closes its realm.
     */
    @Override
    public void onDestroy() {
        KLog.d("Stopping threat scan engine");
        mBetterMTD.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void appThreats(ArrayList<AppThreat> threats) {
        mAppThreatManager.processThreats(threats);
    }

    @Override
    public void networkThreats(ArrayList<NetworkThreat> threats) {
        mNetworkThreatManager.processThreats(threats);
    }

    @Override
    public void deviceThreats(ArrayList<DeviceThreat> threats) {
        mDeviceThreatManager.processThreats(threats);
    }

    /**
     * Sent when the Wi-Fi network changes (or is left, with no SSID): an open network is an
     * unsecure Wi-Fi threat, any other state clears it.
     */
    @Override
    public void systemAlerts(Alert threat) {
        NetworkAlert networkAlert = (NetworkAlert) threat;
        mNetworkThreatManager.processUnsecureWiFiThreat(networkAlert.getSSID(), networkAlert.getBSSID(),
                networkAlert.isOpenNetwork());
    }

    /**
     * Sent on every network connection; recorded as a Wi-Fi change when the policy asks for it.
     */
    @Override
    public void networkChanges(Alert threat) {
        NetworkAlert networkAlert = (NetworkAlert) threat;
        mNetworkThreatManager.processWiFiChange(networkAlert.getSSID(), networkAlert.getBSSID());
    }

    @Override
    public void threatParametersUpdated() {
        KLog.d("Threat scan engine has its parameters");
    }

    /**
     * The engine checks the apps again itself after an installation or removal and reports them
     * through appThreats.
     */
    @Override
    public void appInstallationStatusChanged(String packageName, boolean isAdded) {
        KLog.d("Installation status changed: " + packageName + " added: " + isAdded);
    }
}
