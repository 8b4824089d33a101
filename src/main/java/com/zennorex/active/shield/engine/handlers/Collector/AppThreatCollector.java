package com.zennorex.active.shield.engine.handlers.Collector;

import android.content.Context;

import com.zennorex.active.shield.engine.app.AppCacheCheck;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.AppThreat;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects app threats on demand with the checks made on the device (AppCacheCheck), the same
 * local checks the app service handler runs before it asks the App-Insight server. Threats for
 * whitelisted packages are left out.
 */
public class AppThreatCollector implements Collector {

    /**
     * The engine's default VirusTotal ratio.
     */
    private static final float VT_RATIO = 0.3f;

    private Context mContext;
    private String[] mBlacklistedApps;
    private String[] mWhitelistedApps;

    public AppThreatCollector(Context context, String[] blacklistedApps, String[] whitelistedApps) {
        mContext = context;
        mBlacklistedApps = blacklistedApps;
        mWhitelistedApps = whitelistedApps;
    }

    /**
     * Lists the installed user apps with their SHA-256 and runs the cache, harmful-apps, exploit
     * and blacklist checks over them.
     */
    @Override
    public ArrayList<AppThreat> collectThreats() {
        ArrayList<App> apps = new DeviceApps(mContext).list(true, false);
        AppCacheCheck appCacheCheck = new AppCacheCheck(mContext, VT_RATIO);
        List<AppThreat> threats = appCacheCheck.localCacheCheck(apps);
        threats.addAll(appCacheCheck.localHarmfulAppsCheck());
        threats.addAll(appCacheCheck.localCheckExploits());
        threats.addAll(appCacheCheck.localBlacklistCheck(mBlacklistedApps));
        appCacheCheck.close();
        return removeWhitelisted(threats);
    }

    /**
     * Only the harmful apps Google Play Protect reports.
     */
    public ArrayList<AppThreat> safetyNetCheck() {
        AppCacheCheck appCacheCheck = new AppCacheCheck(mContext, VT_RATIO);
        List<AppThreat> threats = appCacheCheck.localHarmfulAppsCheck();
        appCacheCheck.close();
        return removeWhitelisted(threats);
    }

    /**
     * Whitelist entries are trimmed and compared exactly with the package name, as the app service
     * handler does. A null whitelist keeps every threat.
     */
    private ArrayList<AppThreat> removeWhitelisted(List<AppThreat> threats) {
        ArrayList<AppThreat> filtered = new ArrayList<>();
        for (AppThreat threat : threats) {
            boolean whitelisted = false;
            if (mWhitelistedApps != null) {
                for (String whitelistedApp : mWhitelistedApps) {
                    if (whitelistedApp.trim().equals(threat.getApp().getPackageName())) {
                        whitelisted = true;
                        break;
                    }
                }
            }
            if (!whitelisted) {
                filtered.add(threat);
            }
        }
        return filtered;
    }
}
