package com.zennorex.active.shield.engine.app;

import android.content.Context;

import com.zennorex.active.shield.engine.EngineModule;
import com.zennorex.active.shield.engine.db.model.MalwareCache;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.ThreatSeverity;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Tasks;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * App checks made on the device, without the App-Insight server: the malware cache in the engine
 * realm, the harmful apps Google Play Protect knows of, exploit code and leaky permissions in
 * side-loaded apps, and the blacklist. The engine realm stays open until close is called, so one
 * instance serves several checks on one thread.
 */
public class AppCacheCheck extends AppCheck {

    private static final int HARMFUL_APPS_TIMEOUT_SECONDS = 30;

    private Realm mRealm;

    public AppCacheCheck(Context context, float vtRatio) {
        super(context, vtRatio);
        mRealm = Realm.getInstance(EngineModule.GetConfiguration());
    }

    /**
     * An app whose binary is in the cache is a MALWARE threat when its row is malicious or its
     * VirusTotal counts reach the ratio, and is otherwise clean. An app whose binary is not there
     * is checked against the signing certificates that the clean rows of its package list. The
     * returned list may be added to.
     */
    public List<AppThreat> localCacheCheck(ArrayList<App> apps) {
        List<AppThreat> threats = new ArrayList<>();
        for (App app : apps) {
            AppThreat threat;
            MalwareCache known = null;
            if (app.getSHA256() != null) {
                known = mRealm.where(MalwareCache.class).equalTo("sha256", app.getSHA256()).findFirst();
            }
            if (known != null) {
                threat = checkMalware(app, known.isMalicious(), known.getVtPositives(), known.getVtTotal(),
                        known.getConvictedBy(), known.getDescription(), known.getFamily());
            } else {
                List<String> knownCertificates = new ArrayList<>();
                RealmResults<MalwareCache> packageRows = mRealm.where(MalwareCache.class)
                        .equalTo("packageName", app.getPackageName()).findAll();
                for (MalwareCache row : packageRows) {
                    if (!row.isMalicious()) {
                        knownCertificates.addAll(row.getCertificateHash());
                    }
                }
                threat = checkSigningCertificates(app, knownCertificates, null);
            }
            if (threat != null) {
                threats.add(threat);
            }
        }
        return threats;
    }

    /**
     * The apps Google Play Protect reports as harmful (SafetyNet Verify Apps), as MALWARE threats.
     * Needs Google Play services and a worker thread; without them, or when the call fails or
     * times out, the list is empty.
     */
    public List<AppThreat> localHarmfulAppsCheck() {
        List<AppThreat> threats = new ArrayList<>();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
            KLog.d("Google Play services missing, harmful apps not checked");
            return threats;
        }
        try {
            SafetyNetApi.HarmfulAppsResponse response = Tasks.await(
                    SafetyNet.getClient(mContext).listHarmfulApps(), HARMFUL_APPS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            for (HarmfulAppsData harmfulApp : response.getHarmfulAppsList()) {
                App app = DeviceApps.GetInfo(mContext.getPackageManager(), harmfulApp.apkPackageName);
                if (app == null) {
                    continue;
                }
                if (app.getSHA256() == null && harmfulApp.apkSha256 != null) {
                    app.setSHA256(DeviceApps.bytesToHexString(harmfulApp.apkSha256));
                }
                threats.add(checkMalware(app, true, 0, 0, null, null, null));
            }
        } catch (Exception e) {
            KLog.e(e);
        }
        return threats;
    }

    /**
     * Side-loaded apps (not system, not preloaded, not from the Play Store): one whose dex files
     * match the bundled YARA rules is a MALWARE threat, one asking for the SMS, camera and
     * microphone permissions AppPermissionCheck watches is a LEAKY_APP threat.
     */
    public List<AppThreat> localCheckExploits() {
        List<AppThreat> threats = new ArrayList<>();
        AppRuleCheck appRuleCheck = new AppRuleCheck(mContext);
        for (App app : new DeviceApps(mContext).listSideLoadedNonGooglePlayApps(false)) {
            if (appRuleCheck.check(new ArrayList<>(Collections.singletonList(app)))) {
                threats.add(checkMalware(app, true, 0, 0, null, null, null));
            }
            if (new AppPermissionCheck(mContext, app.getPackageName()).isLeakyApp()) {
                AppThreat threat = new AppThreat(app);
                threat.setThreatType(ThreatType.LEAKY_APP);
                threat.setSeverity(ThreatSeverity.MEDIUM);
                threats.add(threat);
            }
        }
        return threats;
    }

    /**
     * Installed apps whose package is on the blacklist, as APP_BLACK_LIST threats. Entries are
     * trimmed; a null blacklist gives an empty list.
     */
    public List<AppThreat> localBlacklistCheck(String[] blacklistedPackages) {
        List<AppThreat> threats = new ArrayList<>();
        if (blacklistedPackages == null) {
            return threats;
        }
        for (String blacklistedPackage : blacklistedPackages) {
            if (blacklistedPackage == null) {
                continue;
            }
            App app = DeviceApps.GetInfo(mContext.getPackageManager(), blacklistedPackage.trim());
            if (app != null) {
                AppThreat threat = new AppThreat(app);
                threat.setThreatType(ThreatType.APP_BLACK_LIST);
                threat.setSeverity(ThreatSeverity.MEDIUM);
                threats.add(threat);
            }
        }
        return threats;
    }

    public void close() {
        mRealm.close();
    }
}
