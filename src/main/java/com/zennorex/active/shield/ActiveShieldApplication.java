/*
 * Sets up the main app process and keeps an in-memory view of the threats recorded on the device.
 * onCreate leaves at once in any other process. In the main process it stores company settings,
 * device info, logging, crash and ANR reporting, and the signing request, then configures the
 * encrypted Realm database before anything else reads stored data. reloadThreats rebuilds two
 * collections from the stored events: threat types grouped by package, and network threat types
 * that have no package. It sends a heartbeat only when the result switches between no threats and
 * some threats. Foreground and background changes for the whole process are passed on to
 * ApplicationLifeCycle.
 */
package com.zennorex.active.shield;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.zennorex.active.shield.database.Migration;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.SDKApplication;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.ASLogs;
import com.zennorex.active.shield.utils.AndroidKeyUtils;
import com.zennorex.active.shield.utils.BetterCertUtils;
import com.zennorex.active.shield.utils.BetterDevice;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application context that defines the lifetime of the application.
 * This is loaded when the app starts up and destroyed when android kills process
 * automatically.
 */
public class ActiveShieldApplication extends Application implements LifecycleObserver {

    private static Thread.UncaughtExceptionHandler mDefaultUEH;
    /**
     * True when the last reloadThreats found at least one threat; reloadThreats compares against
     * it to spot on/off changes.
     */
    private boolean mMonitor = false;

    /* content to track threats.*/
    private Map<String, Set<EventType>> mCurrentThreats;
    /**
     * Network-related event types from events that carry no package name; rebuilt in place by
     * reloadThreats.
     */
    private Set<EventType> mCurrentNetworkThreats;


    private static Thread.UncaughtExceptionHandler mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            mDefaultUEH.uncaughtException(t, e);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The Application object is created in every process of the app. Only the process named
        // after the package goes on with setup. A null name, from a failed lookup, is treated as
        // the main process.
        String processName = getCurrentProcessName();
        if (processName != null && !processName.equalsIgnoreCase(getPackageName())) {
            return;
        }

        initializeCompanyParameters();

        // Registers the annotated ON_START and ON_STOP methods below so they fire for the process
        // as a whole, not for a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        BetterDevice.initDevice(getApplicationContext());

        ASLogs asLogs = new ASLogs(getApplicationContext());
        asLogs.initializeLog();

        KLog.d("Certificates are validated by the platform ...");
        SDKApplication.getInstance().setTrustAllcerts(false);
        loadFabric(getApplicationContext());
        // Watches the main thread with a 5000 ms timeout. The listener logs each ANR and records
        // it as a non-fatal Crashlytics exception.
        ANRWatchDog watchDog = new ANRWatchDog(5000).setANRListener((ANRError error) -> {
            KLog.e(error.fillInStackTrace());
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(error);
        });
        watchDog.start();

        generateCSR();

        // Stays null if reading the key throws; setup carries on with whatever value this holds.
        byte[] key = null;
        try {
            key = AndroidKeyUtils.GetKey(getApplicationContext());
        } catch (IOException e) {
            KLog.e(e);
        }
        // Realm.init must run before any configuration is built or set as default.
        Realm.init(getApplicationContext());
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.encryptionKey(key);
        builder.modules(new DatabaseModules());
        // This version must be raised whenever the stored models change, with Migration upgrading
        // data from older versions.
        builder.schemaVersion(31);
        builder.migration(new Migration());
        // Later Realm.getDefaultInstance calls anywhere in the app use this encrypted, versioned
        // configuration.
        Realm.setDefaultConfiguration(builder.build());

        Shield.getInstance();
        ApplicationLifeCycle.getInstance(this).registerDeviceThreatChangedListener();
        registerDNSPerf();
        // Fills the threat collections for the first time. mMonitor starts false, so a heartbeat
        // goes out here only if stored threats already exist.
        reloadThreats();
    }

    /**
     * Writes fixed DNS and threat-scan settings on every main-process start, replacing any stored
     * earlier.
     */
    private void initializeCompanyParameters() {
        CompanyInfo.SetDNSServer(getApplicationContext(), "https://dns.vendor.example/resolve?source=cloudflare");
        CompanyInfo.SetThreatScanParameters(getApplicationContext(), false, 3600L);
    }

    private void loadFabric(Context context) {
        // Crash reports carry the company and device keys only once the app is activated.
        if (isASActivated(context)) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("company", CompanyInfo.getCompanyServerAddress(context));
            crashlytics.setCustomKey("device_id", BetterDevice.GetDeviceUUID(context));
        }
    }

    /**
     * Generates a certificate signing request if none exists yet.
     */
    private void generateCSR() {
        BetterCertUtils betterCertUtils = new BetterCertUtils(getApplicationContext());
        if (betterCertUtils.getCSR() == null) {
            betterCertUtils.generateCSR();
        }
    }

    /**
     * Check whether the active shield is activated or not.
     *
     * @param context App context.
     * @return true if app is activated.
     */
    public static boolean isASActivated(Context context) {
        // Both values must be non-null. Either one missing counts as not activated.
        return (CompanyInfo.getCompanyServerAddress(context) != null && CompanyInfo.getUserID(context) != null);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any class stored in them is used.
        MultiDex.install(this);
    }

    /**
     * Loads the threats recorded on the device, grouped by package.
     * Also this method selects any threats that are network related
     */
    public synchronized void reloadThreats() {
        // The collections are created on first use and then reused. Callers that got them through
        // the getters see the same objects change, and see them empty for a moment during a
        // rebuild. The method is synchronized so two rebuilds cannot interleave.
        if (mCurrentThreats == null) {
            mCurrentThreats = new ConcurrentHashMap<>();
        }

        if (mCurrentNetworkThreats == null) {
            mCurrentNetworkThreats = new HashSet<>();
        }

        mCurrentThreats.clear();
        mCurrentNetworkThreats.clear();

        ArrayList<ActiveShieldEvent> activeShieldEvents = ActiveShieldEventRoutines.GetAllEvents(false);
        if (activeShieldEvents != null) {
            for (int i = 0; i < activeShieldEvents.size(); i++) {
                // Events are grouped by package, and the Set drops repeated types. For example,
                // MALWARE twice and APP_REPACKAGED once for "com.a" give {"com.a": {MALWARE,
                // APP_REPACKAGED}}.
                if (activeShieldEvents.get(i).getPackageName() != null) {
                    Set<EventType> types = new HashSet<>();
                    if (mCurrentThreats.get(activeShieldEvents.get(i).getPackageName()) != null)
                        types = mCurrentThreats.get(activeShieldEvents.get(i).getPackageName());

                    types.add(activeShieldEvents.get(i).getEventType());

                    mCurrentThreats.put(activeShieldEvents.get(i).getPackageName(), types);
                } else if (activeShieldEvents.get(i).getEventType() == EventType.NETWORK_MITM ||
                        activeShieldEvents.get(i).getEventType() == EventType.NETWORK_SSL_STRIPPING ||
                        activeShieldEvents.get(i).getEventType() == EventType.NETWORK_CONTENT_MANIPULATION ||
                        activeShieldEvents.get(i).getEventType() == EventType.PINEAPPLE_WIFI ||
                        activeShieldEvents.get(i).getEventType() == EventType.WIFI_CONNECTION) {
                    // An event with no package whose type is not one of these five is ignored.
                    mCurrentNetworkThreats.add(activeShieldEvents.get(i).getEventType());
                }
            }
        }

        // A heartbeat is sent only when the monitoring state changes.
        if (mCurrentThreats.isEmpty() && mCurrentNetworkThreats.isEmpty() && !mMonitor) {
            return;
        } else if (mCurrentThreats.isEmpty() && mCurrentNetworkThreats.isEmpty() && mMonitor) {
            mMonitor = false;
            HeartbeatService.Send(getApplicationContext());
        } else if (!mMonitor) {
            mMonitor = true;
            HeartbeatService.Send(getApplicationContext());
        }
    }

    /**
     * Gets a list of all the network related threats
     *
     * @return A HashSet containing EventTypes that are all network related
     */
    public Set<EventType> getCurrentNetworkThreats() {
        // Returns the live set, not a copy. It is null until reloadThreats first runs, which in a
        // non-main process never happens here.
        return mCurrentNetworkThreats;
    }

    /**
     * Gets a list of all the current threats.
     *
     * @return a map containing the key as the Package id and the value as a HashSet of threats.
     */
    public Map<String, Set<EventType>> getCurrentThreats() {
        // Returns the live map, keyed by package name. Like the network set, it is null until the
        // first reload.
        return mCurrentThreats;
    }

    /**
     * Called when the app goes into the background
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        ApplicationLifeCycle.getInstance(this).background();
    }

    /**
     * Called when the app goes into the foreground
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        ApplicationLifeCycle.getInstance(this).foreground();
    }

    private void registerDNSPerf() {
    }

    /**
     * Gets the current process name.
     *
     * @return process name
     */
    private static String getCurrentProcessName() {
        // From API 28 the platform exposes the process name directly. Older versions fall back to
        // reflection on ActivityThread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return getProcessName();
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            // Below API 18 the package name is read instead, so this returns the package name
            // rather than the process name.
            String methodName = Build.VERSION.SDK_INT >= 18 ? "currentProcessName" : "currentPackageName";
            Method getProcessName = clazz.getDeclaredMethod(methodName);
            return (String) getProcessName.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            KLog.e(e);
        }
        // Reached only when the reflection fails, after the error has been logged.
        return null;
    }
}
