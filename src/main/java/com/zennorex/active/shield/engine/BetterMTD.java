/*
 * Provides a process-wide facade over a threat-detection engine: the host app sets its
 * configuration through setters, and one of the init methods packs every field into a Defend
 * object and hands it to RomanEmpireService, either by starting it or by binding to it. Settings
 * reach the service only at init time, so they must be set before init is called. The synchronous
 * check methods instead build fresh collectors from the current fields on each call. A local
 * broadcast receiver turns three incoming actions into calls on the one registered ThreatResult
 * listener, and the cached-threat getters rebuild threat objects from Realm records. release
 * undoes the service link, the listener and the Realm instance, then clears the singleton so the
 * next getInstance builds a new one.
 */
package com.zennorex.active.shield.engine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.engine.db.model.AppThreatCache;
import com.zennorex.active.shield.engine.db.model.DeviceThreatCache;
import com.zennorex.active.shield.engine.db.model.NetworkThreatCache;
import com.zennorex.active.shield.engine.handlers.Collector.AppThreatCollector;
import com.zennorex.active.shield.engine.handlers.Collector.DeviceThreatCollector;
import com.zennorex.active.shield.engine.handlers.Collector.NetworkThreatCollector;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.network.ArpEntry;
import com.zennorex.active.shield.engine.network.Benchmark;
import com.zennorex.active.shield.engine.network.WiFiRule;
import com.zennorex.active.shield.engine.threat.Alert;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.DeviceThreat;
import com.zennorex.active.shield.engine.threat.NetworkAlert;
import com.zennorex.active.shield.engine.threat.NetworkThreat;
import com.zennorex.active.shield.engine.threat.Threat;
import com.zennorex.active.shield.engine.threat.ThreatCategory;
import com.zennorex.active.shield.engine.threat.ThreatSeverity;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.engine.upload.APKUploader;
import com.zennorex.active.shield.engine.utils.DeviceInfo;
import com.zennorex.active.shield.engine.utils.NetworkUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton whose fields double as the configuration store: the setters only record values, and
 * the init methods, collectors and cached-threat readers read them later. The Context kept is the
 * one passed on first creation.
 */
public class BetterMTD {


    /**
     * Callbacks that healthCheck posts to the handler, and that the broadcast receiver calls
     * directly on the thread LocalBroadcastManager delivers on.
     */
    public interface ThreatResult{
        void appThreats(ArrayList<AppThreat> threats);
        void networkThreats(ArrayList<NetworkThreat> threats);
        void deviceThreats(ArrayList<DeviceThreat> threats);

        /**
         * Both alert callbacks receive a NetworkAlert built from the Wi-Fi extras of a
         * THREAT_FOUND broadcast whose system_alert flag is true.
         */
        void systemAlerts(Alert threat);
        void networkChanges(Alert threat);

        void threatParametersUpdated();

        /**
         * isAdded comes from the installation_added extra and is false when that extra is absent.
         */
        void appInstallationStatusChanged(String packageName, boolean isAdded);
    }
    /**
     * Created by getInstance or getInstanceForAS on first use and set back to null by release.
     */
    private static BetterMTD mBetterMTD = null;
    private Context mContext;
    /**
     * A null list means the value was never set. The same reference is passed to the Defend
     * builder and to whichever collector uses it.
     */
    private String[] mWhitelistedApps = null;
    private String[] mWhitelistedAdminPackages = null;
    private String[] mWhitelistedUnknownPackages = null;
    private String[] mBlacklistedApps = null;
    private String[] mWhitelistedCertificates = null;
    private String[] mWhitelistedSSID;
    private String[] mBlacklistedSSID;
    private String[] mBlacklistedBSSID;

    private String mPublicKeyDynamicBenchmark;

    /**
     * NONE until setBlacklistedRule is called. It feeds both the Defend builder and the network
     * collector.
     */
    private WiFiRule.BlacklistRule mBlacklistedRule = WiFiRule.BlacklistRule.NONE;

    private String mBenchmarkSecureURL;
    private String mBenchmarkInsecureURL;

    private String[] mBenchmarkCertificateHash;
    private boolean mBenchmarkDynamic;

    private String[] mNetworkWhitelistedCertificateHash;

    /**
     * Gates the broadcast receiver: events are dropped until initImpl finishes, and again after
     * release.
     */
    private boolean defenderInitialized;

    private String mAppInsightURL;

    private String mTenant;
    private String mPushToken;

    /**
     * The whole array goes to the builder and the device collector, and initImpl also passes its
     * first element on its own.
     */
    private String[] signingCertificateHash = null;

    private APKUploader mAPKUploader;

    private boolean mDetectPortScanningThreat = false;
    private boolean mDetectDangerousPermissions = false;
    private boolean mDeepPineAppleCheck = false;
    private boolean mRougeWiFiCheck = false;

    private boolean checkUnknownSourceSystemApps = false;
    /**
     * Defaults to 0.3 until setVTScore is called. It is used only by initImpl, through
     * builder.setVtScore.
     */
    private float mVTScore = 0.3f;
    /**
     * Holds -1 until setMinAPILevel is called. It goes to both the Defend builder and the device
     * collector.
     */
    private int minAPILevel = -1;
    private String mSafetyNetAPIKey;

    /**
     * Allocated once in the constructor and never reassigned. The setters clear and refill these
     * lists, so references already handed out by the getters keep seeing the current contents.
     */
    private ArrayList<Benchmark> mBenchmarks;
    private ArrayList<Pair<String,String>> mFakeCorporateWiFi;

    private ThreatResult mThreatResult;
    private Handler mHandler;
    private BroadcastReceiver mThreatBroadcastReceiver;

    private Defend mDefender;
    private String appActivity;
    private String adminReceiverClass;

    private long appCheckInterval;
    private long networkCheckInterval;
    private long deviceCheckInterval;

    private String notificationTitle;
    private String notificationSubTitle;

    /**
     * initImpl passes this to builder.setForceCheck after the builder has been constructed with
     * the forceCheck argument of the init method.
     */
    private boolean forceCheckWhileOverridingInterval = false;

    /**
     * Records which mode the last init used, so that release either unbinds or stops the service
     * to match.
     */
    private boolean mBounded = false;
    /**
     * doUnbindService only calls unbindService while this is true. doBindService sets it, and
     * doUnbindService clears it.
     */
    private boolean mIsBound = true;
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. initImpl
     * uses it to reinitialize an already connected service.
     */
    private RomanEmpireService mBoundedRomanService;

    /**
     * Realm.init must run before Realm.getInstance. new Handler() attaches to the looper of the
     * constructing thread, which is where healthCheck later posts its listener callbacks.
     */
    private BetterMTD(Context context){
        mContext = context;
        Realm.init(context);
        DeviceInfo.reloadValues(mContext);
        // Realm instances are confined to the thread that opened them, so the cached-threat
        // getters work only on this same thread. release closes this instance.
        mRealm = Realm.getInstance(EngineModule.GetConfiguration());
        mHandler = new Handler();
        mFakeCorporateWiFi = new ArrayList<>();
        mBenchmarks = new ArrayList<>();
    }


    /**
     * Only the first call builds the object; later calls ignore their context argument.
     * registerBroadCastReceiver just creates the receiver, and registerListener is what subscribes
     * it.
     */
    public static BetterMTD getInstance(Context context){
        if (mBetterMTD == null) {
            DeviceInfo.reloadValues(context);
            mBetterMTD = new BetterMTD(context);
            mBetterMTD.registerBroadCastReceiver();
        }
        return mBetterMTD;
    }

    /**
     * Same lazy creation as getInstance. It first compares the caller's package name against three
     * hard-coded names, and any other package ends the whole process through System.exit(-1).
     */
    public static BetterMTD getInstanceForAS(Context context){

        // Only the Active Shield apps may use this entry point; any other
        // package terminates the process.
        boolean isAS = false;
        if(context.getPackageName().equals("com.zennorex.active.shield"))
            isAS = true;
        if(context.getPackageName().equals("com.zennorex.active.shield.enterprise"))
            isAS = true;
        if(context.getPackageName().equals("com.zennorex.active.shield.dns"))
            isAS = true;

        if(!isAS)
            System.exit(-1);



        // Reached only by an accepted package. An instance created earlier through getInstance is
        // returned unchanged.
        if (mBetterMTD == null) {
            DeviceInfo.reloadValues(context);
            mBetterMTD = new BetterMTD(context);
            mBetterMTD.registerBroadCastReceiver();
        }
        return mBetterMTD;
    }

    /**
     * Copies every configuration field into a Defend.Builder in one pass, so a setter called after
     * this has no effect on the running service until init runs again. forceCheck goes to the
     * builder constructor, and useBoundedService picks between binding and starting the service.
     */
    private void initImpl(boolean forceCheck, boolean useBoundedService){
        this.mBounded = useBoundedService;
        Defend.Builder builder = new Defend.Builder(forceCheck);
        builder.setForceCheck(forceCheckWhileOverridingInterval);
        builder.setUuid(DeviceInfo.getUUID());
        builder.setDeviceAdminReceiverClass(adminReceiverClass);
        builder.setSigningCertificateHash(this.signingCertificateHash);
        builder.setNotificationActivity(appActivity);
        builder.setTitle(notificationTitle);
        builder.setSubTitle(notificationSubTitle);
        builder.setAppCheckInterval(appCheckInterval);
        builder.setNetworkCheckInterval(networkCheckInterval);
        builder.setDeviceCheckInterval(deviceCheckInterval);
        builder.setWhitelistedApps(mWhitelistedApps);
        builder.setWhitelistedAdminPackages(mWhitelistedAdminPackages);
        builder.setWhitelistedUnknownPackages(mWhitelistedUnknownPackages);
        builder.setBlacklistedApps(mBlacklistedApps);
        builder.setWhitelistedCertificates(mWhitelistedCertificates);
        builder.setWhitelistedSSID(mWhitelistedSSID);
        builder.setBlacklistedSSID(mBlacklistedSSID);
        builder.setBlacklistedBSSID(mBlacklistedBSSID);
        builder.setBlacklistRule(mBlacklistedRule);
        // The list of SSID/BSSID pairs is flattened by WiFiRule before it goes to the builder.
        builder.setFakeWiFiData(WiFiRule.GetFlatFakeCorporateWiFiData(mFakeCorporateWiFi));
        builder.setDetectPortScanning(mDetectPortScanningThreat);
        builder.setDeepPineAppleCheck(mDeepPineAppleCheck);
        builder.setRougeWiFiCheck(mRougeWiFiCheck);
        builder.setBenchmarkSecureURL(mBenchmarkSecureURL);
        builder.setBenchmarkInSecureURL(mBenchmarkInsecureURL);
        builder.setBenchmarkCertHash(mBenchmarkCertificateHash);
        builder.setBenchmarkDynamic(mBenchmarkDynamic);
        builder.setPublicKeyForDynamicBenchmark(mPublicKeyDynamicBenchmark);
        builder.setBenchmarks(mBenchmarks);
        builder.setWhitelistedNetworkCertificateHash(mNetworkWhitelistedCertificateHash);
        builder.setAppInsightURL(mAppInsightURL);
        builder.setTenant(mTenant);
        builder.setDeviceToken(mPushToken);

        // Guards against a null or empty array. For example, with {"h1","h2"}, "h1" becomes the
        // single signing certificate while the full array was already passed above.
        if(this.signingCertificateHash != null){
            if(signingCertificateHash.length > 0)
                builder.setSigningCertificate(signingCertificateHash[0]);
        }

        builder.setVtScore(mVTScore);
        builder.setMinAPILevel(minAPILevel);
        builder.setSafetyNetAPIKey(mSafetyNetAPIKey);
        builder.setApkUploader(mAPKUploader);
        builder.setCheckUnknownSourceSystemApps(checkUnknownSourceSystemApps);
        builder.setDetectAccessibilityPermission(mDetectDangerousPermissions);
        mDefender = builder.build();

        // Binding is asynchronous. The first connection delivers mDefender through
        // onServiceConnected, and a connection that already exists is updated directly below.
        if(this.mBounded) {
            doBindService();
            // An existing connection does not call onServiceConnected again, so the new Defend is
            // handed over here.
            if(mBoundedRomanService != null)
                mBoundedRomanService.initialize(mDefender);
        } else
            RomanEmpireService.Start(mContext, mDefender);

        // Set only after the service has received the Defend object, so broadcasts arriving while
        // it is being built are ignored.
        defenderInitialized = true;
    }
    /**
     * Starts the service unbound, with forceCheck false.
     */
    public void init(){
        initImpl(false,false);
    }

    /**
     * Binds to the service instead of starting it, with forceCheck false.
     */
    public void initBounded(){
        initImpl(false,true);
    }


    /**
     * Starts the service unbound, with forceCheck true.
     */
    public void initWithForceCheck() {
       initImpl(true, false);
    }

    /**
     * Clears the init flag first so receiver events stop, then removes the listener, stops or
     * unbinds the service according to the mode recorded by initImpl, and closes Realm. Nulling
     * mBetterMTD makes the next getInstance build a new object.
     */
    public void release() {
        this.defenderInitialized = false;
        unRegisterListener();

        if(this.mBounded)
            doUnbindService();
        else RomanEmpireService.Stop(mContext);

        // Afterwards the cached-threat getters on this object see isClosed() and return empty
        // lists.
        mRealm.close();

        mFakeCorporateWiFi.clear();

        mWhitelistedApps = null;
        mWhitelistedAdminPackages = null;
        mWhitelistedCertificates = null;
        signingCertificateHash = null;
        mHandler = null;
        mBenchmarkSecureURL = null;
        mBenchmarkInsecureURL = null;
        mBenchmarkCertificateHash = null;
        mAPKUploader = null;
        mBetterMTD = null;
    }

    /******
     *
     *       Bounding to the Service
     *
     *******/
    private ServiceConnection mRomanConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundedRomanService = ((RomanEmpireService.RomanEmpireBinder)service).getService();
            // onServiceConnected runs after bindService returns, by which time initImpl has
            // already assigned mDefender. The service is handed the Defend object that initImpl
            // most recently built.
            mBoundedRomanService.initialize(mDefender);
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mBoundedRomanService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void doBindService() {
        mContext.bindService(new Intent(mContext,
                RomanEmpireService.class), mRomanConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * The flag check means a second call without a new bind does not call unbindService again.
     */
    private void doUnbindService() {
        if (mIsBound) {

            mContext.unbindService(mRomanConnection);
            mIsBound = false;
        }
    }

    /**
     * Stored for the next init and passed to the builder as the APK uploader.
     */
    public void setUploadSideLoadedApps(APKUploader uploader){
        this.mAPKUploader = uploader;
    }

    /**
     * Kept only for the Defend builder at init time.
     */
    public void setSafetyNetAPIKey(String apiKey){
        this.mSafetyNetAPIKey = apiKey;
    }

    public void setSigningCertificateHash(String[] signingCertificateHash) {
        this.signingCertificateHash = signingCertificateHash;
    }

    /**
     * Only read by initImpl, which passes it to builder.setDetectPortScanning.
     */
    public void detectPortScanningThreat(boolean detectPortScanningThreat) {
        this.mDetectPortScanningThreat = detectPortScanningThreat;
    }

    /**
     * Only read by initImpl, which passes it to the builder as setDetectAccessibilityPermission.
     */
    public void detectDangerousPermissions(boolean detectDangerousPermissions) {
        this.mDetectDangerousPermissions = detectDangerousPermissions;
    }
    public boolean isRougeWiFiCheck() {
        return mRougeWiFiCheck;
    }

    /**
     * Read both by initImpl and by every network collector built for the synchronous checks.
     */
    public void setRougeWiFiCheck(boolean rougeWiFiCheck) {
        this.mRougeWiFiCheck = rougeWiFiCheck;
    }


    // Runs the collectors on the calling thread; listener callbacks are posted to the handler.
    public ArrayList<Threat> healthCheck(final boolean doNetworkCheck, final boolean doDeviceCheck,
                                         final boolean doAppCheck){
        // Threats from all enabled categories are merged in a HashSet, so duplicates are collapsed
        // by Threat's equals/hashCode and the returned order is not the collection order.
        Set<Threat> result = new HashSet<>();
        if(doAppCheck) {
            // Each collector is built from the fields as they are now, so setter changes apply
            // here without calling init again.
            final ArrayList<AppThreat> appThreats = setUpAppThreatCollector().collectThreats();
            result.addAll(appThreats);
            // The final list is captured for the posted task. mThreatResult is checked when the
            // task runs, not when it is posted, so a listener removed in between receives nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mThreatResult != null)
                        mThreatResult.appThreats(appThreats);
                }
            });
        }
        if(doNetworkCheck){
            final ArrayList<NetworkThreat> networkThreats = setUpNetworkCollector().collectThreats();
            result.addAll(networkThreats);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mThreatResult != null)
                        mThreatResult.networkThreats(networkThreats);
                }
            });
        }
        if(doDeviceCheck){
            final ArrayList<DeviceThreat> deviceThreats = setUpDeviceCollector().collectThreats();
            result.addAll(deviceThreats);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mThreatResult != null)
                        mThreatResult.deviceThreats(deviceThreats);
                }
            });
        }
        // All three flags false gives an empty list and posts no callbacks.
        return new ArrayList<>(result);
    }

    /**
     * Runs only the collector's safetyNetCheck, not the full app scan, and notifies no listener.
     */
    public ArrayList<Threat> doLiteAppThreatCheck() {
        ArrayList<AppThreat> appThreats =  setUpAppThreatCollector().safetyNetCheck();

        Set<Threat> result = new HashSet<>(appThreats);
        result.addAll(appThreats);

        return new ArrayList<>(result);

    }

    /**
     * Like the app part of healthCheck, but with no listener callback. The result is deduplicated
     * through a HashSet.
     */
    public ArrayList<Threat> doAppThreatCheck() {
        ArrayList<AppThreat> appThreats =  setUpAppThreatCollector().collectThreats();

        Set<Threat> result = new HashSet<>(appThreats);

        return new ArrayList<>(result);
    }

    /**
     * Synchronous network scan with no listener callback. Wi-Fi details are read when the
     * collector is built.
     */
    public ArrayList<Threat> doNetworkThreatCheck() {
        ArrayList<NetworkThreat> networkThreats =   setUpNetworkCollector().collectThreats();

        Set<Threat> result = new HashSet<>(networkThreats);

        return new ArrayList<>(result);
    }

    /**
     * Synchronous device scan with no listener callback.
     */
    public ArrayList<Threat> doDeviceThreatCheck() {
        ArrayList<DeviceThreat> deviceThreats =setUpDeviceCollector().collectThreats();

        Set<Threat> result = new HashSet<>(deviceThreats);

        return new ArrayList<>(result);
    }


    /**
     * Reads the current Wi-Fi SSID, BSSID and open flag at call time, so two calls on different
     * networks check different values against the same lists and rules.
     */
    private NetworkThreatCollector setUpNetworkCollector(){
        NetworkThreatCollector networkThreatCollector = new NetworkThreatCollector(mContext);
        NetworkUtils.WiFi wiFiPair =  NetworkUtils.GetWiFiNetworkPairInfo(mContext);

        networkThreatCollector.setOpenNetwork(wiFiPair.openNetwork);
        networkThreatCollector.setSSID(wiFiPair.ssid);
        networkThreatCollector.setBSSID(wiFiPair.bssid);
        networkThreatCollector.setBlackListedSSID(mBlacklistedSSID);
        networkThreatCollector.setBlackListedBSSID(mBlacklistedBSSID);
        networkThreatCollector.setBlacklistRule(mBlacklistedRule);
        networkThreatCollector.setWhiteListedSSID(mWhitelistedSSID);
        networkThreatCollector.setWhitelistedCertificateHash(mNetworkWhitelistedCertificateHash);

        networkThreatCollector.setBenchmarkURL(mBenchmarkSecureURL,mBenchmarkInsecureURL,
                mBenchmarkCertificateHash, mBenchmarkDynamic, mPublicKeyDynamicBenchmark);

        networkThreatCollector.setBenchmarkVerifier(mBenchmarks);
        networkThreatCollector.setDeepPineAppleCheck(mDeepPineAppleCheck);
        networkThreatCollector.setRougeWiFiCheck(mRougeWiFiCheck);
        networkThreatCollector.setFakeCorporateWiFiData(mFakeCorporateWiFi);
        return networkThreatCollector;
    }

    /**
     * The UUID, admin receiver class and signing hashes go to the constructor, and the three
     * whitelists and the API level are set afterwards.
     */
    private DeviceThreatCollector setUpDeviceCollector(){
        DeviceThreatCollector deviceThreatCollector = new DeviceThreatCollector(mContext,
                DeviceInfo.getUUID(), adminReceiverClass, signingCertificateHash);
        deviceThreatCollector.setMinAPILevel(minAPILevel);
        deviceThreatCollector.setWhitelistedAdminPackages(mWhitelistedAdminPackages);
        deviceThreatCollector.setWhitelistedCertificates(mWhitelistedCertificates);
        deviceThreatCollector.setWhitelistedUnknownPackages(mWhitelistedUnknownPackages);
        return deviceThreatCollector;
    }

    /**
     * Only the two app lists are used. The other app-related fields reach the engine only through
     * initImpl.
     */
    private AppThreatCollector setUpAppThreatCollector(){
        return new AppThreatCollector(mContext,
                mBlacklistedApps, mWhitelistedApps);
    }

    /**
     * The null check makes the receiver a single object for the lifetime of the instance, so
     * unregisterReceiver in unRegisterListener removes the same object that registerListener
     * added.
     */
    private void registerBroadCastReceiver(){
        if(mThreatBroadcastReceiver == null) {
            mThreatBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // An intent without an action is ignored.
                    if (action == null)
                        return;

                    switch (action) {
                        // Handles this action only after init and only while a listener is set.
                        // Otherwise the event is dropped.
                        case "com.zennorex.workspace.lib.THREAT_FOUND":{
                            if(!defenderInitialized)
                                return;
                            if(mThreatResult == null)
                                return;
                            // The two flags decide the route. system_alert false sends the threat
                            // list to the callback for its category, ignoring system_alert_1. With
                            // system_alert true, system_alert_1 true goes to networkChanges and
                            // system_alert_1 false goes to systemAlerts.
                            boolean systemAlert = intent.getBooleanExtra("system_alert",false);
                            boolean networkChange = intent.getBooleanExtra("system_alert_1", false);
                            if(!systemAlert) {
                                ArrayList<Threat> incomingThreats = intent.getParcelableArrayListExtra("threat");
                                // Enum.valueOf throws when threat_category names no ThreatCategory
                                // constant, and throws NullPointerException when the extra is
                                // missing.
                                ThreatCategory category = ThreatCategory.valueOf(intent.getStringExtra("threat_category"));

                                // Any category other than these three produces no callback.
                                if(category.equals(ThreatCategory.APPLICATION)){
                                    ArrayList<AppThreat> results =
                                            new ArrayList<>(incomingThreats.size());
                                    for(Threat threat : incomingThreats){

                                        // Each element is cast to the category's subtype, so the
                                        // list must hold only that subtype or a ClassCastException
                                        // is thrown.
                                        results.add((AppThreat)threat);
                                    }

                                    mThreatResult.appThreats(results);
                                }else if(category.equals(ThreatCategory.NETWORK)){
                                    ArrayList<NetworkThreat> results =
                                            new ArrayList<>(incomingThreats.size());
                                    for(Threat threat : incomingThreats){
                                        results.add((NetworkThreat) threat);
                                    }

                                    mThreatResult.networkThreats(results);
                                }else if(category.equals(ThreatCategory.DEVICE)){
                                    ArrayList<DeviceThreat> results =
                                            new ArrayList<>(incomingThreats.size());
                                    for(Threat threat : incomingThreats){
                                        results.add((DeviceThreat) threat);
                                    }

                                    mThreatResult.deviceThreats(results);
                                }


                            }else{
                                String ssid = intent.getStringExtra("wifi_ssid");
                                String bssid = intent.getStringExtra("wifi_bssid");
                                boolean openNetwork = intent.getBooleanExtra("wifi_open", false);

                                // Only the SSID, BSSID and open flag are copied into the alert. A
                                // missing open-network extra counts as false.
                                NetworkAlert threat = new NetworkAlert();
                                threat.setSSID(ssid);
                                threat.setBSSID(bssid);
                                threat.setOpenNetwork(openNetwork);

                                if(networkChange){
                                    mThreatResult.networkChanges(threat);
                                } else {
                                    mThreatResult.systemAlerts(threat);
                                }


                            }
                        }
                        break;

                        // Tells the listener that parameters were applied. Like the other actions,
                        // it is ignored before init.
                        case "com.zennorex.workspace.lib.PARAMETER_SET": {
                            if(!defenderInitialized)
                                return;
                            mThreatResult.threatParametersUpdated();

                            break;
                        }

                        // Forwards the package name and the added/removed flag unchanged.
                        case "com.zennorex.workspace.lib.INSTALLATION_STATUS": {
                            if(!defenderInitialized)
                                return;
                            String packageName = intent.getStringExtra("installation_package");
                            boolean changeType = intent.getBooleanExtra("installation_added", false);

                            mThreatResult.appInstallationStatusChanged(packageName, changeType);


                            break;
                        }
                    }
                }
            };
        }
    }


    /**
     * Keeps exactly one listener, and a second call replaces the first. The single receiver is
     * registered for all three actions.
     */
    public void registerListener(ThreatResult listener){
        mThreatResult = listener;
        IntentFilter filter = new IntentFilter("com.zennorex.workspace.lib.THREAT_FOUND");
        filter.addAction("com.zennorex.workspace.lib.PARAMETER_SET");
        filter.addAction("com.zennorex.workspace.lib.INSTALLATION_STATUS");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mThreatBroadcastReceiver,filter);
    }

    /**
     * Clears the listener before unregistering the receiver, so an event already being handled
     * stops at its listener check.
     */
    public void unRegisterListener(){
        mThreatResult = null;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mThreatBroadcastReceiver);
    }

    private Realm mRealm;


    /**
     * Rebuilds app threats from the Realm cache, using current package info for each cached
     * package. Entries whose package lookup returns null are skipped.
     */
    public List<AppThreat> getAppThreats() {
        List<AppThreat> results = new ArrayList<>();

        if(mRealm.isClosed())
            return results;

        RealmResults<AppThreatCache> threatCaches  =  mRealm.where(AppThreatCache.class).findAll();

        for (int i = 0; i < threatCaches.size(); i++) {
            AppThreatCache appThreat = threatCaches.get(i);
            if(appThreat != null){

                App app = DeviceApps.GetInfo(mContext.getPackageManager(),
                        appThreat.getPackageName());
                if(app != null){

                    // A cached verdict is kept only for the same installation. For example, a
                    // cached timestamp of 1000 against a current first-install time of 2000 means
                    // the package was reinstalled, so the entry is skipped.
                    if(app.getFirstTimeInstallation() != appThreat.getInstallationTimestamp())
                        continue;

                    // The cached hash fills in only when the package lookup did not supply one.
                    if(app.getSHA256() == null)
                        app.setSHA256(appThreat.getSha256());

                    AppThreat threat = new AppThreat(app);
                    threat.setThreatCategory(ThreatCategory.APPLICATION);
                    threat.setVtPositives(appThreat.getVtPositives());
                    threat.setVtTotal(appThreat.getVtTotal());
                    // Type and severity are stored as enum names and converted back with valueOf,
                    // which throws if a stored name is no longer a constant.
                    threat.setThreatType(ThreatType.valueOf(appThreat.getType()));
                    threat.setSeverity(ThreatSeverity.valueOf(appThreat.getSeverity()));
                    threat.setConvictedBy(appThreat.getConvictedBy());
                    results.add(threat);
                }


            }
        }

        return results;
    }

    /**
     * Rebuilds device threats from the cache. Each affected package name is resolved to an App,
     * and names that resolve to null are dropped.
     */
    public List<DeviceThreat> getDeviceThreats() {
        List<DeviceThreat> results = new ArrayList<>();

        if(mRealm.isClosed()){
            return results;
        }

        RealmResults<DeviceThreatCache> threatCaches  = mRealm.where(DeviceThreatCache.class).findAll();

        for (int i = 0; i < threatCaches.size(); i++) {
            DeviceThreatCache deviceThreatCache = threatCaches.get(i);

            if(deviceThreatCache != null){
                DeviceThreat deviceThreat = new DeviceThreat();

                deviceThreat.setThreatCategory(ThreatCategory.DEVICE);
                deviceThreat.setThreatType(ThreatType.valueOf(deviceThreatCache.getType()));
                deviceThreat.setSeverity(ThreatSeverity.valueOf(deviceThreatCache.getSeverity()));
                deviceThreat.setReason(deviceThreatCache.getReason());
                if(deviceThreatCache.getAffectedPackages() != null){
                    // A null or empty package list leaves the threat's affected packages unset
                    // rather than set to an empty list.
                    if(deviceThreatCache.getAffectedPackages().size() > 0){
                        ArrayList<App> affectedApps = new ArrayList<>();
                        for (int k = 0; k < deviceThreatCache.getAffectedPackages().size(); k++) {
                            App affectedApp = DeviceApps.GetInfo(mContext.getPackageManager(),
                                    deviceThreatCache.getAffectedPackages().get(k));
                            if(affectedApp != null)
                                affectedApps.add(affectedApp);
                        }
                        deviceThreat.setAffectedPackages(affectedApps);
                    }
                }
                results.add(deviceThreat);
            }
        }

        return results;
    }

    /**
     * Rebuilds network threats from the cache, copying each Realm string list into a plain array.
     * A null or empty list leaves that field unset.
     */
    public List<NetworkThreat> getNetworkThreats() {
        List<NetworkThreat> results = new ArrayList<>();

        if(mRealm.isClosed()){
            return results;
        }

        RealmResults<NetworkThreatCache> threatCaches =
                mRealm.where(NetworkThreatCache.class).findAll();

        for (int i = 0; i < threatCaches.size(); i++) {
            NetworkThreatCache networkThreatCache = threatCaches.get(i);

            if(networkThreatCache != null){
                NetworkThreat networkThreat = new NetworkThreat(networkThreatCache.getSsid(),
                        networkThreatCache.getBssid());

                networkThreat.setOpenNetwork(networkThreatCache.isOpenNetwork());
                networkThreat.setHttpsDomain(networkThreatCache.getHttpsDomain());
                networkThreat.setWireRawResponse(networkThreatCache.getRawResponse());
                if(networkThreatCache.getHttpsCertIssuer() != null){
                    if(networkThreatCache.getHttpsCertIssuer().size() > 0){
                        String[] issuers = new String[networkThreatCache.getHttpsCertIssuer().size()];
                        for (int j = 0; j < networkThreatCache.getHttpsCertIssuer().size(); j++) {
                            issuers[j] = networkThreatCache.getHttpsCertIssuer().get(j);
                        }
                        networkThreat.setHttpsCertIssuer(issuers);
                    }
                }
                if(networkThreatCache.getHttpsCertSubject() != null){
                    if(networkThreatCache.getHttpsCertSubject().size() > 0){
                        String[] subject = new String[networkThreatCache.getHttpsCertSubject().size()];
                        for (int j = 0; j < networkThreatCache.getHttpsCertSubject().size(); j++) {
                            subject[j] = networkThreatCache.getHttpsCertSubject().get(j);
                        }
                        networkThreat.setHttpsCertSubject(subject);
                    }
                }

                if(networkThreatCache.getHttpsCertSHA1() != null){
                    if(networkThreatCache.getHttpsCertSHA1().size() > 0){
                        String[] sha1 = new String[networkThreatCache.getHttpsCertSHA1().size()];
                        for (int j = 0; j < networkThreatCache.getHttpsCertSHA1().size(); j++) {
                            sha1[j] = networkThreatCache.getHttpsCertSHA1().get(j);
                        }
                        networkThreat.setHttpsCertSHA1(sha1);
                    }
                }

                // ARP entries are stored as one string and parsed back into entries here. A null
                // or empty string leaves them unset.
                if(!TextUtils.isEmpty(networkThreatCache.getArpEntries()))
                    networkThreat.setARPEntries(
                            ArpEntry.FromStringMultipleEntries(networkThreatCache.getArpEntries())
                    );

                networkThreat.setAttackerPort(networkThreatCache.getAttackerPort());
                networkThreat.setAttackerMACAddress(networkThreatCache.getAttackerMACAddress());
                networkThreat.setAttackerAddress(networkThreatCache.getAttackerAddress());

                // Category is fixed to NETWORK, and severity and type are restored from their
                // stored enum names.
                networkThreat.setThreatCategory(ThreatCategory.NETWORK);
                networkThreat.setSeverity(ThreatSeverity.valueOf(networkThreatCache.getSeverity()));
                networkThreat.setThreatType(ThreatType.valueOf(networkThreatCache.getType()));
                results.add(networkThreat);
            }
        }

        return results;
    }

    /**
     * Static, so it needs no instance. It sends a local "check_all_apps" broadcast and has no
     * effect unless a receiver in this process is registered for that action.
     */
    public static void ForceCheckAllApps(Context context){
        Intent intent = new Intent("check_all_apps");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<Benchmark> getBenchmarkVerification() {
        return mBenchmarks;
    }

    /**
     * Clears first and then copies. Passing the list returned by getBenchmarkVerification
     * therefore empties it first, and a null argument throws in addAll.
     */
    public void setBenchmarkVerification(ArrayList<Benchmark> benchMarks) {
        this.mBenchmarks.clear();
        this.mBenchmarks.addAll(benchMarks);
    }

    public String[] getWhitelistedSSID() {
        return mWhitelistedSSID;
    }

    public void setWhitelistedSSID(String[] whitelistedSSID) {
        this.mWhitelistedSSID = whitelistedSSID;
    }

    public String[] getBlacklistedSSID() {
        return mBlacklistedSSID;
    }

    public void setBlacklistedSSID(String[] blacklistedSSID) {
        this.mBlacklistedSSID = blacklistedSSID;
    }

    public String[] getBlacklistedBSSID() {
        return mBlacklistedBSSID;
    }

    public void setBlacklistedBSSID(String[] blacklistedBSSID) {
        this.mBlacklistedBSSID = blacklistedBSSID;
    }

    public WiFiRule.BlacklistRule getBlacklistedRule() {
        return mBlacklistedRule;
    }

    public void setBlacklistedRule(WiFiRule.BlacklistRule blacklistedRule) {
        this.mBlacklistedRule = blacklistedRule;
    }

    public void setWhitelistedApps(String[] mWhitelistedApps) {
        this.mWhitelistedApps = mWhitelistedApps;
    }

    public void setWhitelistedCertificates(String[] mWhitelistedCertificates) {
        this.mWhitelistedCertificates = mWhitelistedCertificates;
    }

    public String[] getBlacklistedApps() {
        return mBlacklistedApps;
    }

    public void setBlacklistedApps(String[] blacklistedApps) {
        this.mBlacklistedApps = blacklistedApps;
    }

    public String getBenchmarkSecureURL() {
        return mBenchmarkSecureURL;
    }

    /**
     * Sets all five benchmark fields together, and they are read as a group by initImpl and
     * setUpNetworkCollector.
     */
    public void setBenchmarkURL(String mBenchmarkSecureURL, String mBenchmarkInsecureURL, String[] mBenchmarkCertificateHash, boolean dynamic, String key) {
        this.mBenchmarkSecureURL = mBenchmarkSecureURL;
        this.mBenchmarkInsecureURL = mBenchmarkInsecureURL;
        this.mBenchmarkCertificateHash = mBenchmarkCertificateHash;
        this.mBenchmarkDynamic = dynamic;
        this.mPublicKeyDynamicBenchmark = key;
    }

    public boolean isDeepPineAppleCheck() {
        return mDeepPineAppleCheck;
    }

    public void setDeepPineAppleCheck(boolean deepPineAppleCheck) {
        this.mDeepPineAppleCheck = deepPineAppleCheck;
    }

    /**
     * Returns the benchmark certificate hashes stored by setBenchmarkURL.
     */
    public String[] getHttpsCertificateHash() {
        return mBenchmarkCertificateHash;
    }

    public String getAppInsightURL() {
        return mAppInsightURL;
    }

    public void setAppInsightURL(String mAppInsightURL) {
        this.mAppInsightURL = mAppInsightURL;
    }

    /**
     * Writes the same two fields as setTenant and setPushToken.
     */
    public void setAppInsightParameters(String tenant, String token) {
        this.mTenant = tenant;
        this.mPushToken = token;

    }

    public String[] getNetworkWhitelistedCertificateHash() {
        return mNetworkWhitelistedCertificateHash;
    }

    public void setNetworkWhitelistedCertificateHash(String[] whitelistedCertificateHash) {
        this.mNetworkWhitelistedCertificateHash = whitelistedCertificateHash;
    }

    public float getVTScore() {
        return mVTScore;
    }

    /**
     * Stored without any range check.
     */
    public void setVTScore(float threshold) {
        this.mVTScore = threshold;
    }

    public int getMinAPILevel() {
        return minAPILevel;
    }

    public void setMinAPILevel(int minAPILevel) {
        this.minAPILevel = minAPILevel;
    }

    public String[] getWhitelistedAdminPackages() {
        return mWhitelistedAdminPackages;
    }

    public void setWhitelistedAdminPackages(String[] whitelistedAdminPackages) {
        this.mWhitelistedAdminPackages = whitelistedAdminPackages;
    }

    public void setWhitelistedUnknownPackages(String[] whitelistedUnknownPackages) {
        this.mWhitelistedUnknownPackages = whitelistedUnknownPackages;
    }

    public String[] getWhitelistedUnknownPackages() {
        return mWhitelistedUnknownPackages;
    }

    public ArrayList<Pair<String, String>> getFakeCorporateWiFi() {
        return mFakeCorporateWiFi;
    }

    /**
     * Same clear-then-copy behaviour as setBenchmarkVerification, so the live list returned by the
     * getter stays valid.
     */
    public void setFakeCorporateWiFi(ArrayList<Pair<String, String>> fakeCorporateWiFi) {
        this.mFakeCorporateWiFi.clear();
        this.mFakeCorporateWiFi.addAll(fakeCorporateWiFi);
    }

    public boolean isCheckUnknownSourceSystemApps() {
        return checkUnknownSourceSystemApps;
    }

    public void setCheckUnknownSourceSystemApps(boolean checkUnknownSourceSystemApps) {
        this.checkUnknownSourceSystemApps = checkUnknownSourceSystemApps;
    }

    public String getAppActivity() {
        return appActivity;
    }

    public void setAppActivity(String appActivity) {
        this.appActivity = appActivity;
    }

    public String getAdminReceiverClass() {
        return adminReceiverClass;
    }

    public void setAdminReceiverClass(String adminReceiverClass) {
        this.adminReceiverClass = adminReceiverClass;
    }

    public long getAppCheckInterval() {
        return appCheckInterval;
    }

    /**
     * The three intervals are passed unchanged to the builder at init time, and they are not used
     * by the synchronous checks.
     */
    public void setAppCheckInterval(long appCheckInterval) {
        this.appCheckInterval = appCheckInterval;
    }

    public long getNetworkCheckInterval() {
        return networkCheckInterval;
    }

    public void setNetworkCheckInterval(long networkCheckInterval) {
        this.networkCheckInterval = networkCheckInterval;
    }

    public long getDeviceCheckInterval() {
        return deviceCheckInterval;
    }

    public void setDeviceCheckInterval(long deviceCheckInterval) {
        this.deviceCheckInterval = deviceCheckInterval;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationSubTitle() {
        return notificationSubTitle;
    }

    public void setNotificationSubTitle(String notificationSubTitle) {
        this.notificationSubTitle = notificationSubTitle;
    }

    public boolean isForceCheckWhileOverridingInterval() {
        return forceCheckWhileOverridingInterval;
    }

    /**
     * Takes effect only on the next init call, through builder.setForceCheck.
     */
    public void setForceCheckWhileOverridingInterval(boolean forceCheckWhileOverridingInterval) {
        this.forceCheckWhileOverridingInterval = forceCheckWhileOverridingInterval;
    }

    public String getTenant() {
        return mTenant;
    }

    /**
     * Shares its field with setAppInsightParameters, so whichever call comes last wins.
     */
    public void setTenant(String mTenant) {
        this.mTenant = mTenant;
    }

    public String getPushToken() {
        return mPushToken;
    }

    /**
     * Shares its field with setAppInsightParameters, so whichever call comes last wins.
     */
    public void setPushToken(String mPushToken) {
        this.mPushToken = mPushToken;
    }
}
