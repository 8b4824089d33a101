/*
 * Runs the security checks on background HandlerThreads and relays what they find to the host app
 * as local broadcasts, while also serving as a bound service. onCreate opens a Realm instance and
 * builds the app, network and executor handlers. Each start intent either releases the service or
 * carries a Defend parcel that initialize pushes into every handler, creating the device handler
 * on first use. The handlers call back through the listener methods; device and network results
 * are rewritten into Realm on the main thread before being broadcast. Once serviceReleased is set,
 * every report method stays silent.
 */
package com.zennorex.active.shield.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.engine.db.model.DeviceThreatCache;
import com.zennorex.active.shield.engine.db.model.NetworkThreatCache;
import com.zennorex.active.shield.engine.handlers.AppServiceHandler;
import com.zennorex.active.shield.engine.handlers.DeviceServiceHandler;
import com.zennorex.active.shield.engine.handlers.ExecutorServiceHandler;
import com.zennorex.active.shield.engine.handlers.NetworkServiceHandler;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.network.ArpEntry;
import com.zennorex.active.shield.engine.network.WiFiRule;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.DeviceThreat;
import com.zennorex.active.shield.engine.threat.NetworkThreat;
import com.zennorex.active.shield.engine.threat.Threat;
import com.zennorex.active.shield.engine.threat.ThreatCategory;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Top layer Security Engine component
 * Will periodically check the device for malware and unwanted network configurations.
 * Provides security threat feedback through local broadcasts
 */

public class RomanEmpireService extends Service implements AppServiceHandler.AppThreatListener, DeviceServiceHandler.DeviceThreatListener, NetworkServiceHandler.NetworkThreatListener{
    /**
     * Broadcast actions and extra keys shared with receivers. Threat lists, Wi-Fi changes and
     * all-network changes all use THREAT_FOUND and are told apart by the system_alert and
     * system_alert_1 booleans.
     */
    public static final String EXTRA_THREAT_FOUND_ACTION = "com.zennorex.workspace.lib.THREAT_FOUND";
    public static final String EXTRA_PARAMETER_SET_ACTION = "com.zennorex.workspace.lib.PARAMETER_SET";
    public static final String EXTRA_THREAT = "threat";
    public static final String EXTRA_THREAT_CATEGORY = "threat_category";
    public static final String EXTRA_SYSTEM_ALERT = "system_alert";
    public static final String EXTRA_SYSTEM_ALERT_1 = "system_alert_1";
    public static final String EXTRA_WIFI_SSID = "wifi_ssid";
    public static final String EXTRA_WIFI_BSSID = "wifi_bssid";
    public static final String EXTRA_WIFI_OPEN = "wifi_open";
    public static final String EXTRA_INSTALLATION_STATUS_ACTION = "com.zennorex.workspace.lib.INSTALLATION_STATUS";
    public static final String EXTRA_INSTALLATION_PACKAGE = "installation_package";
    public static final String EXTRA_INSTALLATION_ADDED = "installation_added";
    /**
     * Start-intent extras read by onStartCommand: EXTRA_DEFEND holds the Defend configuration
     * parcel, and EXTRA_RELEASE is the flag sent by Stop.
     */
    public static final String EXTRA_DEFEND = "defend";
    public static final String EXTRA_RELEASE = "release";

    /**
     * Id passed to startForeground; posting again with the same id replaces the one ongoing
     * notification instead of adding another.
     */
    public static final int ON_GOING_NOTIFICATION_ID = 4006;
    /**
     * Index 0 is the channel id, used both by the notification builder and by the
     * NotificationChannel; index 1 is the channel name shown to the user.
     */
    private static final String[] ENGINE_CHANNEL = new String[]{"id1", "Engine"};

    /**
     * One background thread per handler. deviceThreatThread stays null until the first initialize
     * call, which is why onDestroy null-checks each thread.
     */
    HandlerThread deviceThreatThread;
    HandlerThread networkThreatThread;
    HandlerThread appThreatThread;
    HandlerThread executorThread;

    private final IBinder mBinder = new RomanEmpireBinder();
    private Handler mHandler;
    private Realm mRealm;
    private AppServiceHandler mAppServiceHandler;
    private DeviceServiceHandler mDeviceServiceHandler;
    private NetworkServiceHandler mNetworkServiceHandler;
    private ExecutorServiceHandler mExecutorServiceHandler;

    /**
     * Set when a release intent arrives and never cleared in this class; every report method
     * checks it and sends nothing once it is true.
     */
    private boolean serviceReleased = false;

    /**
     * On Android O and later, startForegroundService is used only when a notification activity is
     * named, because only then does onStartCommand call startForeground; otherwise a plain
     * startService is used.
     */
    public static void Start(Context context, Defend defend){
        Intent intent = new Intent(context, RomanEmpireService.class);
        intent.putExtra(EXTRA_DEFEND, defend);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && defend.getNotificationActivity() != null) {
            context.startForegroundService(intent);
        }else{
            context.startService(intent);
        }
    }

    /**
     * Sends a release intent instead of calling stopService directly, so onStartCommand can mark
     * this instance released before stopping it.
     */
    public static void Stop(Context context){
        Intent intent = new Intent(context, RomanEmpireService.class);
        intent.putExtra(EXTRA_RELEASE, true);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        //initialise Realm
        Realm.init(getApplicationContext());
        // mRealm is opened on the main thread, where service callbacks run; a Realm instance may
        // only be used on the thread that created it, so the cache writes later are posted back
        // here through mHandler.
        mRealm = Realm.getInstance(EngineModule.GetConfiguration());
        // A Handler built without a looper binds to the current thread's looper, here the main
        // thread, which makes it the target for the Realm writes in deviceThreats and
        // networkIssues.
        mHandler = new Handler();

        //create HandlerThreads for the 3 handlers
        appThreatThread = new HandlerThread(AppServiceHandler.TAG, Process.THREAD_PRIORITY_BACKGROUND);
        // Each thread is started before its getLooper call, because a HandlerThread that is not
        // yet alive returns no looper.
        appThreatThread.start();
        networkThreatThread = new HandlerThread(NetworkServiceHandler.TAG, Process.THREAD_PRIORITY_BACKGROUND);
        networkThreatThread.start();
        executorThread = new HandlerThread(ExecutorServiceHandler.TAG, Process.THREAD_PRIORITY_BACKGROUND);
        executorThread.start();

        //create the 3 handlers
        mAppServiceHandler = new AppServiceHandler(getApplicationContext(), appThreatThread.getLooper(), this);
        // Starting value only; initialize replaces it with the score carried by Defend.
        mAppServiceHandler.setVTRatio(0.3F);
        mNetworkServiceHandler = new NetworkServiceHandler(getApplicationContext(), networkThreatThread.getLooper(), this);
        // Done once per service instance here, not in initialize, which runs again on every start
        // command.
        mAppServiceHandler.registerReceiver();

        //the executor drives the other handlers
        mExecutorServiceHandler = new ExecutorServiceHandler(executorThread.getLooper(), mAppServiceHandler);
        mExecutorServiceHandler.setNetworkHandler(mNetworkServiceHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no configuration, so this start id is stopped and the service asks
        // not to be restarted for it.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Read before the release check; a release intent from Stop has no Defend, so this value
        // is null on that path and never used there.
        Defend incomingDefend = intent.getParcelableExtra(EXTRA_DEFEND);
        if (intent.getBooleanExtra(EXTRA_RELEASE, false)) {
            // Sets the flag after requesting the stop, so any handler callbacks arriving before
            // onDestroy send no broadcasts.
            stopService(new Intent(getApplicationContext(), RomanEmpireService.class));
            serviceReleased = true;
            return START_NOT_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Class.forName turns the activity name into the tap target for the notification; if
            // the class cannot be found, the error is logged and the service continues without a
            // foreground notification.
            if (incomingDefend.getNotificationActivity() != null) {
                //starting foreground because if not, system will kill the service later
                try {
                    startForeground(ON_GOING_NOTIFICATION_ID, getScanningNotification(new Intent(this,
                                    Class.forName(incomingDefend.getNotificationActivity())),
                            incomingDefend.getTitle(), incomingDefend.getSubTitle()));
                } catch (ClassNotFoundException e) {
                    KLog.e(e);
                }
            }
        }
        // Runs for every non-release start, so calling Start again reconfigures the running
        // handlers instead of creating new ones.
        initialize(incomingDefend);
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the Defend configuration is applied again through initialize.
        return START_REDELIVER_INTENT;
    }

    //all parameters to make the lib tick
    public void initialize(Defend defend){
        // Read up front but acted on only at the end, so a forced scan runs after every handler
        // has its new settings.
        boolean needForceScan = defend.isForceCheck();

        //extract a list of SSIDs and their corresponding BSSIDs based on the string
        ArrayList<Pair<String,String>> pairs = WiFiRule.GetFakeCorporateWiFiDataFromRawData(defend.getFakeWiFiData());

        //initialise mDeviceServiceHandler
        if (mDeviceServiceHandler == null) {
            deviceThreatThread = new HandlerThread(DeviceServiceHandler.TAG, Process.THREAD_PRIORITY_BACKGROUND);
            deviceThreatThread.start();

            // First call only: uuid and signing certificate hash are passed solely to this
            // constructor. The else branch updates the other settings, so later Defend values for
            // those two are not applied.
            mDeviceServiceHandler = new DeviceServiceHandler(getApplicationContext(), deviceThreatThread.getLooper(),
                    defend.getUuid(), defend.getSigningCertificateHash(), defend.getDeviceAdminReceiverClass(), this,
                    defend.getWhitelistedAdminPackages(), defend.getWhitelistedUnknownPackages(), defend.getWhitelistedCertificates());
            mDeviceServiceHandler.setMinAPILevel(defend.getMinAPILevel());
            mDeviceServiceHandler.setSafetyNetAPIKey(defend.getSafetyNetAPIKey());
            mDeviceServiceHandler.setInstallFromUnknownSourceToIncludeSystemApps(defend.isCheckUnknownSourceSystemApps());
            mDeviceServiceHandler.detectAccessibilityPermission(defend.isDetectAccessibilityPermission());

            //inject the created DeviceServiceHandler to the ExecutorServiceHandler
            mExecutorServiceHandler.setDeviceHandler(mDeviceServiceHandler);
        } else {
            // Reconfiguration path: whitelists and the device admin receiver class, given to the
            // constructor on the first call, are replaced through setters here.
            mDeviceServiceHandler.setInstallFromUnknownSourceToIncludeSystemApps(defend.isCheckUnknownSourceSystemApps());
            mDeviceServiceHandler.setWhitelistedParameters(defend.getWhitelistedAdminPackages(), defend.getWhitelistedUnknownPackages(), defend.getWhitelistedCertificates());
            mDeviceServiceHandler.setMinAPILevel(defend.getMinAPILevel());
            mDeviceServiceHandler.setSafetyNetAPIKey(defend.getSafetyNetAPIKey());
            mDeviceServiceHandler.setDeviceAdminReceiverClass(defend.getDeviceAdminReceiverClass());
            mDeviceServiceHandler.detectAccessibilityPermission(defend.isDetectAccessibilityPermission());
        }

        //configure mAppServiceHandler
        {
            // Overrides the 0.3 starting ratio set in onCreate.
            mAppServiceHandler.setVTRatio(defend.getVtScore());
            mAppServiceHandler.setAppInsightURL(defend.getAppInsightURL(), defend.getTenant(), defend.getDeviceToken(), defend.getSigningCertificate());
            mAppServiceHandler.setBlacklistedApps(defend.getBlacklistedApps());
            mAppServiceHandler.setWhitelistedApps(defend.getWhitelistedApps());
            mAppServiceHandler.setTenantInformation(defend.getApkUploader());
        }

        //configure mNetworkServiceHandler
        {
            mNetworkServiceHandler.setBenchmarkURL(defend.getBenchmarkSecureURL(), defend.getBenchmarkInSecureURL(), defend.getBenchmarkCertHash(), defend.isBenchmarkDynamic(), defend.getPublicKeyForDynamicBenchmark());
            mNetworkServiceHandler.setBenchmarkVerifier(defend.getBenchmarks());
            mNetworkServiceHandler.setWhitelistedSSID(defend.getWhitelistedSSID());
            mNetworkServiceHandler.setBlacklistedSSID(defend.getBlacklistedSSID());
            mNetworkServiceHandler.setBlacklistedBSSID(defend.getBlacklistedBSSID());
            mNetworkServiceHandler.setBlacklistedRule(defend.getBlacklistRule());
            mNetworkServiceHandler.setWhitelistedCertificateHash(defend.getWhitelistedNetworkCertificateHash());
            mNetworkServiceHandler.setDeepPineAppleCheck(defend.isDeepPineAppleCheck());
            mNetworkServiceHandler.setRougeWiFiCheck(defend.isRougeWiFiCheck());
            mNetworkServiceHandler.setFakeCorporateWiFiData(pairs);

            // Evaluated on every initialize call, so a later Defend with the flag cleared stops
            // detection that an earlier one started.
            if (defend.isDetectPortScanning())
                mNetworkServiceHandler.startPortScanningDetection();
            else
                mNetworkServiceHandler.stopPortScanningDetection();
        }

        // Argument order is app, network, device interval.
        mExecutorServiceHandler.setInterval(defend.getAppCheckInterval(), defend.getNetworkCheckInterval(), defend.getDeviceCheckInterval());

        // Posts an empty message with code 1 to the executor's queue; it is handled on
        // executorThread, not on the calling thread.
        mExecutorServiceHandler.sendEmptyMessage(1);

        // Sent only after all three handlers and the intervals are set, so receivers of
        // PARAMETER_SET see the engine already configured.
        reportNewThreatParametersAssigned();
        if(needForceScan)
            forceScan();
    }

    /**
     * The notification is built before its channel is registered; this is enough because
     * startForeground posts it only after this method returns. On Android O and later, the channel
     * is created on each call.
     */
    public Notification getScanningNotification(Intent destinationActivity, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, destinationActivity, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), ENGINE_CHANNEL[0]);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_protect);
        builder.setContentIntent(p);
        builder.setTicker("");
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel channel = new NotificationChannel(
                    ENGINE_CHANNEL[0],
                    ENGINE_CHANNEL[1],
                    NotificationManager.IMPORTANCE_LOW);
            // Register the channel with the system. You can't change the importance or other notification behaviors after this.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, whose getService hands back this instance, for
        // example to call forceScan.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        KLog.d("Destroying roman empire....");
        // The executor is stopped first so it stops issuing work before the loopers below are shut
        // down.
        mExecutorServiceHandler.stopAll();
        if(appThreatThread != null) {
            // quit drops any messages still waiting in that thread's queue instead of running
            // them.
            appThreatThread.quit();
        }
        if(networkThreatThread != null) {
            networkThreatThread.quit();
        }
        if(deviceThreatThread != null) {
            deviceThreatThread.quit();
        }
        if(executorThread != null) {
            executorThread.quit();
        }
        // Runnables still queued on mHandler after this point see isClosed and skip both the write
        // and the broadcast.
        mRealm.close();
    }

    @Override
    public synchronized void problematicApps(List<AppThreat> threats) {
        report(threats, ThreatCategory.APPLICATION);
    }

    @Override
    public void installationStatusChanged(String packageName, boolean added) {
        // Forwarded as an INSTALLATION_STATUS broadcast with the package name and whether it was
        // added.
        reportInstallationStatus(packageName, added);
    }

    @Override
    public synchronized void deviceThreats(final List<DeviceThreat> threats) {
        // The handler refills its list on the next run, so the main thread reports a copy.
        final ArrayList<DeviceThreat> snapshot = new ArrayList<>(threats);
        // Cache objects are built on the calling thread, storing severity and type as their
        // toString names. A threat with null affected packages leaves that field unset.
        final ArrayList<DeviceThreatCache> list = new ArrayList<>();
        for (int i = 0; i < threats.size(); i++) {
            DeviceThreatCache deviceThreatCache = new DeviceThreatCache();
            deviceThreatCache.setSeverity(threats.get(i).getSeverity().toString());
            deviceThreatCache.setType(threats.get(i).getThreatType().toString());
            deviceThreatCache.setReason(threats.get(i).getReason());
            if (threats.get(i).getAffectedPackages() != null) {
                // Affected apps are flattened to package names; for example, a threat with two
                // apps yields a two-element string array.
                String[] s = new String[threats.get(i).getAffectedPackages().size()];
                for (int j = 0; j < s.length; j++)
                    s[j] = threats.get(i).getAffectedPackages().get(j).getPackageName();
                deviceThreatCache.setAffectedPackages(s);
            }
            list.add(deviceThreatCache);
        }

        // The Realm write and the broadcast both run on the main thread, where mRealm was opened.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The service may have been destroyed between the post and this run; closing
                // mRealm in onDestroy turns this runnable into a no-op.
                if (mRealm.isClosed())
                    return;
                mRealm.beginTransaction();
                // Delete-then-insert keeps only the latest result set. An empty threat list still
                // clears the table inside the transaction.
                mRealm.delete(DeviceThreatCache.class);
                if (!list.isEmpty())
                    mRealm.copyToRealmOrUpdate(list);
                mRealm.commitTransaction();
                // Broadcast after the commit, so the cache already holds the new rows when
                // receivers get the threats.
                report(snapshot, ThreatCategory.DEVICE);
            }
        });
    }

    @Override
    public synchronized void networkIssues(final List<NetworkThreat> threats) {
        // Copied for the same reason as in deviceThreats; the cache objects below are built on the
        // calling thread.
        final ArrayList<NetworkThreat> snapshot = new ArrayList<>(threats);
        final ArrayList<NetworkThreatCache> list = new ArrayList<>();
        for (int i = 0; i < threats.size(); i++) {
            NetworkThreatCache networkThreatCache = new NetworkThreatCache();
            networkThreatCache.setSeverity(threats.get(i).getSeverity().toString());
            networkThreatCache.setOpenNetwork(threats.get(i).isOpenNetwork());
            networkThreatCache.setHttpsDomain(threats.get(i).getHttpsDomain());

            // Each of the three certificate arrays becomes a RealmList only when present; a null
            // array leaves that field unset.
            if (threats.get(i).getHttpsCertIssuer() != null) {
                RealmList<String> strings = new RealmList<>();
                strings.addAll(Arrays.asList(threats.get(i).getHttpsCertIssuer()));
                networkThreatCache.setHttpsCertIssuer(strings);
            }
            if (threats.get(i).getHttpsCertSubject() != null) {
                RealmList<String> strings = new RealmList<>();
                strings.addAll(Arrays.asList(threats.get(i).getHttpsCertSubject()));
                networkThreatCache.setHttpsCertSubject(strings);
            }
            if (threats.get(i).getHttpsCertSHA1() != null) {
                RealmList<String> strings = new RealmList<>();
                strings.addAll(Arrays.asList(threats.get(i).getHttpsCertSHA1()));
                networkThreatCache.setHttpsCertSHA1(strings);
            }

            // ARP entries are stored as one string produced by ArpEntry.ToString, not as a list.
            networkThreatCache.setArpEntries(ArpEntry.ToString(threats.get(i).getARPEntries()));
            networkThreatCache.setAttackerAddress(threats.get(i).getAttackerAddress());
            networkThreatCache.setAttackerMACAddress(threats.get(i).getAttackerMACAddress());
            networkThreatCache.setAttackerPort(threats.get(i).getAttackerPort());
            networkThreatCache.setRawResponse(threats.get(i).getWireRawResponse());
            networkThreatCache.setType(threats.get(i).getThreatType().toString());
            networkThreatCache.setSsid(threats.get(i).getSSID());
            networkThreatCache.setBssid(threats.get(i).getBSSID());
            list.add(networkThreatCache);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRealm.isClosed())
                    return;

                mRealm.beginTransaction();
                // Same replace-all pattern as the device cache: old network rows are dropped
                // before the new ones are written.
                mRealm.delete(NetworkThreatCache.class);
                if (!list.isEmpty())
                    mRealm.copyToRealmOrUpdate(list);
                mRealm.commitTransaction();
                report(snapshot, ThreatCategory.NETWORK);
            }
        });
    }

    @Override
    public void wifiChange(String newSSID, String newBSSID, boolean open) {
        // Forwarded as a system alert without a threat list.
        reportWifiChange(newSSID, newBSSID, open);
    }

    @Override
    public void allNetworkChanges(String newSSID, String newBSSID, boolean open) {
        // Forwarded like wifiChange, but with the extra system_alert_1 marker so receivers can
        // tell the two apart.
        reportAllNetworkChanges(newSSID, newBSSID, open);
    }

    /**
     * Carries no extras; it only signals that initialize has finished applying a configuration.
     */
    private void reportNewThreatParametersAssigned() {
        if(!serviceReleased) {
            Intent intent = new Intent(EXTRA_PARAMETER_SET_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Copies the list into an ArrayList because putParcelableArrayListExtra takes one. The
     * category travels as its toString name, and system_alert false marks this as a threat list.
     */
    private void report(List<? extends Threat> threats, ThreatCategory category){
        if(!serviceReleased) {
            Intent intent = new Intent(EXTRA_THREAT_FOUND_ACTION);
            intent.putExtra(EXTRA_SYSTEM_ALERT, false);
            intent.putParcelableArrayListExtra(EXTRA_THREAT, new ArrayList<>(threats));
            intent.putExtra(EXTRA_THREAT_CATEGORY, category.toString());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    private void reportInstallationStatus(String packageName, boolean added){
        if(!serviceReleased) {
            Intent intent = new Intent(EXTRA_INSTALLATION_STATUS_ACTION);
            intent.putExtra(EXTRA_INSTALLATION_PACKAGE, packageName);
            intent.putExtra(EXTRA_INSTALLATION_ADDED, added);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Uses the threat action with system_alert true and no threat list; receivers read SSID, BSSID
     * and the open flag instead.
     */
    private void reportWifiChange(String newSSID, String newBSSID, boolean open){
        if(!serviceReleased) {
            Intent intent = new Intent(EXTRA_THREAT_FOUND_ACTION);
            intent.putExtra(EXTRA_SYSTEM_ALERT, true);
            intent.putExtra(EXTRA_WIFI_SSID, newSSID);
            intent.putExtra(EXTRA_WIFI_BSSID, newBSSID);
            intent.putExtra(EXTRA_WIFI_OPEN, open);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    private void reportAllNetworkChanges(String SSID, String BSSID, boolean open){
        if(!serviceReleased) {
            Intent intent = new Intent(EXTRA_THREAT_FOUND_ACTION);
            intent.putExtra(EXTRA_SYSTEM_ALERT, true);
            intent.putExtra(EXTRA_SYSTEM_ALERT_1, true);
            intent.putExtra(EXTRA_WIFI_SSID, SSID);
            intent.putExtra(EXTRA_WIFI_BSSID, BSSID);
            intent.putExtra(EXTRA_WIFI_OPEN, open);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Usable any time after onCreate, since the executor handler is created there; for example,
     * through the binder.
     */
    public void forceScan(){
        mExecutorServiceHandler.forceCheck();
    }

    /**
     * getService returns the running instance directly, so the cast to this binder only works for
     * clients in the same process.
     */
    public class RomanEmpireBinder extends Binder{
        public RomanEmpireService getService(){
            return RomanEmpireService.this;
        }
    }
}
