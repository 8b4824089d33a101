/*
 * Keeps a list of installed apps and scans it on the handler's looper, merging local checks,
 * stored results from the last scan and a server check, then drops whitelisted apps, saves the
 * result to Realm and reports it. Package install and removal broadcasts and a local check-all
 * broadcast become handler messages, so list changes and scans run one at a time in queue order.
 * Each message's bundle picks the work: a cache update only, a list change followed by a scan, or
 * a plain scan. The threat set is guarded by mLock and the app list by the object monitor.
 */
package com.zennorex.active.shield.engine.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.engine.EngineModule;
import com.zennorex.active.shield.engine.app.AppCacheCheck;
import com.zennorex.active.shield.engine.app.AppServerCheck;
import com.zennorex.active.shield.engine.app.AppStatus;
import com.zennorex.active.shield.engine.app.DeclaredCache;
import com.zennorex.active.shield.engine.app.remote.Runner;
import com.zennorex.active.shield.engine.db.model.AppThreatCache;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.ThreatCategory;
import com.zennorex.active.shield.engine.threat.ThreatSeverity;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.engine.upload.APKUploader;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Setters only write fields and post no message, so new whitelist, blacklist, ratio or endpoint
 * values take effect on the next handled message.
 */
public class AppServiceHandler extends Handler {

    /**
     * Bundle keys for messages this handler posts to itself; EXTRA_CHECK_APPS is instead used as a
     * broadcast action string.
     */
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_PACKAGE_REMOVED = "package_removed";
    private static final String EXTRA_UPDATE_MALWARE_CACHE = "update_malware_cache";
    public static final String EXTRA_CHECK_APPS = "check_all_apps";
    private static final String EXTRA_REFRESH_APP_LIST = "refresh_app_list";

    public static final String TAG = AppServiceHandler.class.getSimpleName();
    private Context mContext;
    private AppThreatListener mAppThreatListener;
    private BroadcastReceiver appInstallationStatusReceiver;
    private IntentFilter appInstallationIntentFilter;
    private IntentFilter appCheckIntentFilter;
    /**
     * Latest merged threats, rebuilt from empty on every merge; duplicates collapse as far as
     * AppThreat's equals and hashCode allow.
     */
    private Set<AppThreat> mAppThreats;
    /**
     * Passed unchanged to both the local cache check and the server check, and stays 0 until
     * setVTRatio is called.
     */
    private float mVTRatio;
    /**
     * Apps scanned on each pass: filled fully once by reloadAppList, then patched one package at a
     * time by updateAppListImpl.
     */
    private ArrayList<App> mInstalledAppList;
    private Lock mLock;

    /**
     * True only until the first full reload, so the complete package list is read once and later
     * kept current through install and removal broadcasts.
     */
    private boolean reloadAppList = true;
    /**
     * Null means no filtering: reportResult passes every threat through, and localBlacklistCheck
     * receives null.
     */
    private String[] mWhitelistedApps = null;
    private String[] mBlacklistedApps = null;
    /**
     * Base URL for both the cache update and the server check; setAppInsightURL and
     * setMalwareCacheEndpoint write this same field, so the later call wins.
     */
    private String mAppInsightURL = null;
    private String mTenant = null;
    private String mDeviceToken = null;
    private String mSigningCertificate = null;

    private APKUploader mApkUploader;
    private Runner mRunner;

    public AppServiceHandler(Context context, Looper looper, AppThreatListener appThreatListener) {
        super(looper);
        mContext = context;
        mAppThreats = new HashSet<>();
        mAppThreatListener = appThreatListener;

        // One receiver serves both the system package broadcasts and the local check-all
        // broadcast, telling them apart by action; it only posts messages, so the scan itself runs
        // on the handler's looper.
        appInstallationStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equals(AppServiceHandler.EXTRA_CHECK_APPS)) {
                    KLog.d("App scan check received ...");
                    checkAllApps();
                } else {
                    // Package broadcasts carry a data URI of the form package:<name>, so the
                    // scheme-specific part is the bare package name; an intent without it is
                    // ignored.
                    String packageName = null;
                    if (intent.getData() != null) {
                        packageName = intent.getData().getSchemeSpecificPart();
                    }
                    if (packageName == null) {
                        return;
                    }
                    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                        // The host app's own install and removal events are ignored and never
                        // reach the listener.
                        if (!packageName.equalsIgnoreCase(context.getPackageName())) {
                            KLog.d("Package added ... " + packageName);
                            updateAppList(packageName, false);
                            // The listener hears of the change at once, on the receiver's thread,
                            // before the queued message updates the list and rescans.
                            mAppThreatListener.installationStatusChanged(packageName, true);
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        if (!packageName.equalsIgnoreCase(context.getPackageName())) {
                            KLog.d("Package removed ... " + packageName);
                            updateAppList(packageName, true);
                            mAppThreatListener.installationStatusChanged(packageName, false);
                        }
                    }
                }
            }
        };

        appInstallationIntentFilter = new IntentFilter();
        appInstallationIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appInstallationIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a data URI, and an IntentFilter with actions but no data scheme
        // would not match them.
        appInstallationIntentFilter.addDataScheme("package");

        appCheckIntentFilter = new IntentFilter();
        // This filter is registered only with LocalBroadcastManager, so the check-all action is
        // received only from the same process.
        appCheckIntentFilter.addAction(EXTRA_CHECK_APPS);
        mInstalledAppList = new ArrayList<>();
        mLock = new ReentrantLock();
    }


    public void setBlacklistedApps(String[] blacklistedApps) {
        mBlacklistedApps = blacklistedApps;
    }


    public void setWhitelistedApps(String[] whitelistedApps) {
        mWhitelistedApps = whitelistedApps;
    }


    public void setVTRatio(float ratio) {
        mVTRatio = ratio;
    }

    public void setAppInsightURL(String appInsightURL, String tenant, String deviceToken, String signingCertificate) {
        mAppInsightURL = appInsightURL;
        mTenant = tenant;
        mDeviceToken = deviceToken;
        mSigningCertificate = signingCertificate;
    }


    public void setMalwareCacheEndpoint(String cacheEndpoint) {
        mAppInsightURL = cacheEndpoint;
    }

    /**
     * Registers the same receiver twice, with the system for package events and locally for
     * check-all; unRegisterReceiver undoes both, and Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    public void registerReceiver() {
        mContext.registerReceiver(appInstallationStatusReceiver, appInstallationIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(appInstallationStatusReceiver, appCheckIntentFilter);
    }

    void unRegisterReceiver() {
        mContext.unregisterReceiver(appInstallationStatusReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(appInstallationStatusReceiver);
    }

    /**
     * Unlike setApkUploader, this also tries to create the Runner; once created, a later uploader
     * does not replace it.
     */
    public void setTenantInformation(APKUploader apkUploader) {
        mApkUploader = apkUploader;
        initializeRunner();
    }

    /**
     * An empty message has no extras, so handleMessage reads every flag as false and the package
     * name as null, and runs a plain scan.
     */
    void checkAllApps() {
        sendMessage(obtainMessage());
    }

    /**
     * Only the cache flag is set; handleMessage refreshes the declared cache and returns without
     * scanning.
     */
    void updateCache() {
        Message message = obtainMessage();
        Bundle data = new Bundle();
        data.putBoolean(EXTRA_UPDATE_MALWARE_CACHE, true);
        message.setData(data);
        sendMessage(message);
    }

    /**
     * Queues one list change; handleMessage applies it and then scans the updated list.
     */
    void updateAppList(String packageName, boolean removedInstallation) {
        Message message = obtainMessage();
        Bundle data = new Bundle();
        data.putBoolean(EXTRA_REFRESH_APP_LIST, true);
        data.putString(EXTRA_PACKAGE_NAME, packageName);
        data.putBoolean(EXTRA_PACKAGE_REMOVED, removedInstallation);
        message.setData(data);
        sendMessage(message);
    }

    /**
     * Removal drops only the first entry whose package name matches exactly, since the loop breaks
     * after one index; an addition is skipped when GetInfo returns null.
     */
    private synchronized void updateAppListImpl(String packageName, boolean removedInstallation) {
        if (removedInstallation) {
            ArrayList<Integer> removeIndexes = new ArrayList<>();
            for (int i = 0; i < mInstalledAppList.size(); i++) {
                if (mInstalledAppList.get(i).getPackageName().equals(packageName)) {
                    removeIndexes.add(i);
                    break;
                }
            }
            for (int i = 0; i < removeIndexes.size(); i++) {
                mInstalledAppList.remove((int) removeIndexes.get(i));
            }
        } else {
            // The APK's SHA-256 is attached before the app joins the list, because
            // saveAppThreatsToDatabase stores it through getSHA256.
            App app = DeviceApps.GetInfo(mContext.getPackageManager(), packageName);
            if (app != null) {
                app.setSHA256(DeviceApps.getAPKSHA256(mContext.getPackageManager(), packageName));
                mInstalledAppList.add(app);
            }
        }
    }

    /**
     * Creates the Runner at most once, and only when the uploader has a bucket plus either an
     * unauthenticated role or an endpoint; otherwise mRunner stays null and the upload steps are
     * skipped.
     */
    private void initializeRunner() {
        if (mRunner == null && mApkUploader != null && !TextUtils.isEmpty(mApkUploader.getBucket()) && (!TextUtils.isEmpty(mApkUploader.getUnAuthenticatedRole()) || !TextUtils.isEmpty(mApkUploader.getEndpoint()))) {
            mRunner = new Runner(mContext, mApkUploader.getBucket(), mApkUploader.getTenant(), mApkUploader.getUserID(), mApkUploader.getDeviceID(), mApkUploader.getAccountId(), mApkUploader.getIdentityPool(), mApkUploader.getUnAuthenticatedRole(), mApkUploader.getAuthenticatedRole(), mApkUploader.getRegion(), mApkUploader.getEndpoint(), mApkUploader.getAccessKey(), mApkUploader.getSecretKey());
        }
    }

    /**
     * Besides the Runner, this needs a bucket and a tenant; it holds the monitor because it passes
     * the shared app list itself.
     */
    private synchronized void checkSideLoadedAppsUploadStatus() {
        if (mRunner != null && mApkUploader != null && !TextUtils.isEmpty(mApkUploader.getBucket()) && !TextUtils.isEmpty(mApkUploader.getTenant())) {
            mRunner.uploadSidedLoadedApps(mInstalledAppList);
        }
    }

    /**
     * Maps each status's file SHA-256 to its remote URL, skipping empty URLs; with no Runner the
     * map is empty, and a repeated hash keeps the last URL seen.
     */
    private HashMap<String, String> getUploadedApps() {
        HashMap<String, String> uploadedMalwareInfo = new HashMap<>();
        if (mRunner != null) {
            ArrayList<AppStatus> appsStatus = mRunner.getAllAppStatus();
            for (int i = 0; i < appsStatus.size(); i++) {
                if (!TextUtils.isEmpty(appsStatus.get(i).getRemoteUrl())) {
                    uploadedMalwareInfo.put(appsStatus.get(i).getFileSha256(), appsStatus.get(i).getRemoteUrl());
                }
            }
        }
        return uploadedMalwareInfo;
    }

    /**
     * Replaces the list contents with a fresh package listing and clears the flag, so later
     * messages skip this step.
     */
    private synchronized void reloadAppList() {
        mInstalledAppList.clear();
        ArrayList<App> appList = new DeviceApps(mContext).list(true, false);
        mInstalledAppList.addAll(appList);
        reloadAppList = false;
    }

    @Override
    public void handleMessage(Message msg) {

        // Until a URL is set, every message, queued list changes included, is consumed with no
        // effect.
        if (TextUtils.isEmpty(mAppInsightURL)) {
            return;
        }

        KLog.d("Checking apps ...", System.currentTimeMillis() / 1000);
        String packageName = msg.getData().getString(EXTRA_PACKAGE_NAME, null);
        boolean installationRemoved = msg.getData().getBoolean(EXTRA_PACKAGE_REMOVED, false);
        boolean updateCache = msg.getData().getBoolean(EXTRA_UPDATE_MALWARE_CACHE, false);
        boolean refreshAppList = msg.getData().getBoolean(EXTRA_REFRESH_APP_LIST, false);

        // A cache-update message never scans; the fixed path is appended to the base URL as it
        // stands.
        if (updateCache) {
            String url = mAppInsightURL + "/malwaredefinition/latest/";
            DeclaredCache.UpdateCache(mContext, url);
            return;
        }


        // On the first message reloadAppList below replaces the list anyway, so a list change only
        // lasts once the full reload has run.
        if (refreshAppList) {
            KLog.d("refreshing app list ...");
            updateAppListImpl(packageName, installationRemoved);
        }

        if (reloadAppList) {
            reloadAppList();
        }

        // Results are reported twice per scan: first local threats merged with last scan's stored
        // threats, then, if the server check succeeds, local threats merged with the server's,
        // which replace the stored ones.
        ArrayList<AppThreat> appThreats;
        // Runs before the server check, which receives the hash-to-URL map built by
        // getUploadedApps.
        checkSideLoadedAppsUploadStatus();
        List<AppThreat> localThreats = checkLocal();
        // Read before reportResult below overwrites the stored rows, so these are the previous
        // scan's threats.
        List<AppThreat> cachedThreats = getDatabaseAppThreats();
        constructAppThreats(localThreats, cachedThreats);
        appThreats = new ArrayList<>(mAppThreats);
        reportResult(appThreats);
        AppServerCheck appServerCheck = new AppServerCheck(mContext, mAppInsightURL, mVTRatio, mTenant, mDeviceToken, mContext.getPackageName(), mSigningCertificate);
        Pair<Boolean, List<AppThreat>> result = appServerCheck.serverCheck(mInstalledAppList, getUploadedApps(), false);

        // When the server check fails, the first report stands, and the stored rows keep last
        // scan's threats merged with the new local ones.
        if (result.first) {
            constructAppThreats(localThreats, result.second);
            appThreats = new ArrayList<>(mAppThreats);
            reportResult(appThreats);
        }
    }

    /**
     * Runs four local checks on one AppCacheCheck and joins their results; addAll needs
     * localCacheCheck to return a modifiable list, and close is reached only if no check throws.
     */
    private List<AppThreat> checkLocal() {

        AppCacheCheck appcacheCheck = new AppCacheCheck(mContext, mVTRatio);
        List<AppThreat> appThreat = appcacheCheck.localCacheCheck(mInstalledAppList);

        List<AppThreat> knownMaliciousThreat = appcacheCheck.localHarmfulAppsCheck();
        appThreat.addAll(knownMaliciousThreat);

        List<AppThreat> exploitthreat = appcacheCheck.localCheckExploits();
        appThreat.addAll(exploitthreat);

        List<AppThreat> blacklistedThreats = appcacheCheck.localBlacklistCheck(mBlacklistedApps);
        appThreat.addAll(blacklistedThreats);
        appcacheCheck.close();


        return appThreat;
    }

    /**
     * The set is cleared first, so threats from earlier scans survive only through the second
     * list.
     */
    private void constructAppThreats(List<AppThreat> localThreats, List<AppThreat> dbThreats) {
        mLock.lock();
        mAppThreats.clear();
        mAppThreats.addAll(localThreats);
        mAppThreats.addAll(dbThreats);
        mLock.unlock();
    }

    /**
     * Whitelist entries are trimmed and compared exactly with each threat's package name, so entry
     * " com.a " drops threats for com.a but not COM.A; the filtered list is saved before the
     * listener runs, so the stored rows match what it receives.
     */
    private void reportResult(ArrayList<AppThreat> appThreats) {

        ArrayList<AppThreat> filteredAppThreats = new ArrayList<>();
        if (mWhitelistedApps != null) {
            for (int i = 0; i < appThreats.size(); i++) {
                boolean found = false;
                for (String mWhitelistedApp : mWhitelistedApps) {
                    if (mWhitelistedApp.trim().equals(appThreats.get(i).getApp().getPackageName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    filteredAppThreats.add(appThreats.get(i));
                }
            }
        } else {
            filteredAppThreats.addAll(appThreats);
        }

        saveAppThreatsToDatabase(filteredAppThreats);


        if (mAppThreatListener != null) {
            mAppThreatListener.problematicApps(filteredAppThreats);
        }
    }

    /**
     * Each row keeps what getDatabaseAppThreats needs to rebuild an AppThreat; type is written
     * with name() and severity with toString(), and the reader parses both with valueOf.
     */
    private void saveAppThreatsToDatabase(ArrayList<AppThreat> filteredAppThreats) {
        ArrayList<AppThreatCache> appThreatCache = new ArrayList<>();
        for (int i = 0; i < filteredAppThreats.size(); i++) {
            AppThreatCache tempAppThreat = new AppThreatCache();
            tempAppThreat.setPackageName(filteredAppThreats.get(i).getApp().getPackageName());
            tempAppThreat.setSha256(filteredAppThreats.get(i).getApp().getSHA256());
            tempAppThreat.setInstallationTimestamp(filteredAppThreats.get(i).getApp().getFirstTimeInstallation());
            tempAppThreat.setVtPositives(filteredAppThreats.get(i).getVtPositives());
            tempAppThreat.setVtTotal(filteredAppThreats.get(i).getVtTotal());
            tempAppThreat.setFamily(filteredAppThreats.get(i).getFamily());
            tempAppThreat.setType(filteredAppThreats.get(i).getThreatType().name());
            tempAppThreat.setSeverity(filteredAppThreats.get(i).getSeverity().toString());
            tempAppThreat.setConvictedBy(filteredAppThreats.get(i).getConvictedBy());
            appThreatCache.add(tempAppThreat);
        }

        Realm realm = Realm.getInstance(EngineModule.GetConfiguration());
        realm.beginTransaction();
        // Clearing and inserting in one transaction makes the table mirror the latest report
        // instead of piling up rows; an empty report just empties it.
        realm.delete(AppThreatCache.class);
        if (!appThreatCache.isEmpty()) {
            realm.copyToRealmOrUpdate(appThreatCache);
        }
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Keeps a stored row only if the package is still installed with the same first-install time
     * as when it was saved; an app removed and reinstalled gets a new time, so its old verdict is
     * dropped, and category is set to APPLICATION because rows don't store it.
     */
    private List<AppThreat> getDatabaseAppThreats() {
        ArrayList<AppThreat> dbAppThreats = new ArrayList<>();
        Realm realm = Realm.getInstance(EngineModule.GetConfiguration());
        RealmResults<AppThreatCache> results = realm.where(AppThreatCache.class).findAll();
        for (int i = 0; i < results.size(); i++) {
            AppThreatCache tempAppCache = results.get(i);
            if (tempAppCache != null) {
                App tempApp = DeviceApps.GetInfo(mContext.getPackageManager(), tempAppCache.getPackageName());
                if (tempApp != null && tempApp.getFirstTimeInstallation() == tempAppCache.getInstallationTimestamp()) {
                    AppThreat tempAppThreat = new AppThreat(tempApp);
                    tempAppThreat.setThreatCategory(ThreatCategory.APPLICATION);
                    tempAppThreat.setVtPositives(tempAppCache.getVtPositives());
                    tempAppThreat.setVtTotal(tempAppCache.getVtTotal());
                    tempAppThreat.setThreatType(ThreatType.valueOf(tempAppCache.getType()));
                    tempAppThreat.setSeverity(ThreatSeverity.valueOf(tempAppCache.getSeverity()));
                    tempAppThreat.setFamily(tempAppCache.getFamily());
                    tempAppThreat.setConvictedBy(tempAppCache.getConvictedBy());
                    dbAppThreats.add(tempAppThreat);
                }
            }

        }
        realm.close();
        return dbAppThreats;
    }

    public APKUploader getApkUploader() {
        return mApkUploader;
    }

    /**
     * Only replaces the field and does not create the Runner, unlike setTenantInformation.
     */
    public void setApkUploader(APKUploader apkUploader) {
        this.mApkUploader = apkUploader;
    }

    public String getTenant() {
        return mTenant;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getSigningCertificate() {
        return mSigningCertificate;
    }

    /**
     * installationStatusChanged is called from the broadcast receiver, problematicApps from
     * handleMessage on the handler's looper.
     */
    public interface AppThreatListener {
        void problematicApps(List<AppThreat> appThreats);
        void installationStatusChanged(String packageName, boolean added);
    }

}
