/*
 * Builds a snapshot of installed apps ordered for display and sorts out apps from unknown sources
 * and apps named by stored threat events. check() fills every list and counter from DeviceApps,
 * the policy whitelist and the stored events. The getters then expose the results, with threat
 * apps moved to the front of apps. AppsStatusLoader creates an instance and runs check() on a
 * background thread.
 */
package com.zennorex.active.shield.system;

import android.content.Context;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;

import java.util.ArrayList;
import java.util.Collections;

public class AppSecurityStatus {

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    /**
     * Holds all listed apps. After check(), apps named by threat events sit at the front.
     */
    private ArrayList<App> apps;
    private ArrayList<App> maliciousApps;
    private ArrayList<App> unknownSourceApps;
    private ArrayList<App> blacklistedApps;
    private ArrayList<App> suspiciousApps;
    /**
     * Counters are set to zero in the constructor and only incremented by check().
     */
    private int unknownSourceCount;
    private int maliciousCount;
    private int blacklistedCount;
    private int totalAppCount;
    private int suspiciousCount;
    private Context mContext;

    /**
     * Package-private, so instances are created within this package, for example by
     * AppsStatusLoader.
     */
    AppSecurityStatus(Context context) {
        unknownSourceCount = 0;
        maliciousCount = 0;
        blacklistedCount = 0;
        totalAppCount = 0;
        suspiciousCount= 0;
        mContext = context;
        apps = new ArrayList<>();
        maliciousApps = new ArrayList<>();
        unknownSourceApps = new ArrayList<>();
        blacklistedApps = new ArrayList<>();
        suspiciousApps = new ArrayList<>();
    }

    /**
     * to load the installed apps and their events.
     */
    public void check() {
        apps.clear();
        maliciousApps.clear();
        unknownSourceApps.clear();
        blacklistedApps.clear();
        suspiciousApps.clear();
        // May be null, in which case no app is treated as whitelisted.
        String[] whiteListedApps = Shield.getInstance().getPolicy().getWhiteListedApps();
        ArrayList<ActiveShieldEvent> activeShieldEvents = ActiveShieldEventRoutines.GetAllEvents(false);
        apps = new DeviceApps(mContext).list(false, true);
        // Counted before the threat reordering, which moves entries but never changes the size.
        totalAppCount = apps.size();
        // Puts apps with a null installation source first, and all other pairs compare equal.
        // Because Collections.sort is stable, the rest keep the order DeviceApps returned; for
        // example, [A(play), B(null), C(other)] becomes [B, A, C].
        Collections.sort(apps, (app1, app2) -> {
            if (app1.getInstallationSource() == null || app2.getInstallationSource() == null) {
                if (app1.getInstallationSource() == null && app2.getInstallationSource() == null) {
                    return 0;
                }
                if (app1.getInstallationSource() == null) {
                    return -1;
                }
                return 1;
            }
            return 0;
        });

        for (int j = 0; j < apps.size(); j++) {
            // An app is unknown-source when it is not this app, was not installed by the Play
            // Store package or has no recorded source, is not a system app, and is not on the
            // whitelist (compared ignoring case).
            if (!apps.get(j).getPackageName().equals(mContext.getPackageName())) {
                if (apps.get(j).getInstallationSource() == null || !apps.get(j).getInstallationSource().equals(GOOGLE_PLAY_PACKAGE)) {
                    if (!apps.get(j).isSystemApp()) {
                        boolean whiteListed = false;
                        if (whiteListedApps != null) {
                            for (String ap : whiteListedApps) {
                                if (ap.equalsIgnoreCase(apps.get(j).getPackageName())) {
                                    whiteListed = true;
                                    break;
                                }
                            }
                        }
                        if (!whiteListed) {
                            unknownSourceApps.add(apps.get(j));
                            unknownSourceCount++;
                        }
                    }
                }

            }
        }

        // Each event adds one to its counter even when the named app is not in the list; only apps
        // that are found are added to a threat list and moved to the front. Events are handled in
        // order, so later ones end up nearer the front: a repackaged event for A followed by a
        // malware event for B gives [B, A, ...].
        for (int i = 0; i < activeShieldEvents.size(); i++) {
            int appIndex;
            if (activeShieldEvents.get(i).getEventType() == EventType.APP_REPACKAGED) {
                maliciousCount++;
                String appName = activeShieldEvents.get(i).getExtraDataOne();
                // Matching depends on App.equals against an App built from the event's first
                // extra-data value.
                appIndex = apps.indexOf(new App(appName));
                if (appIndex != -1) {
                    App app = apps.get(appIndex);
                    maliciousApps.add(app);
                    // Removing before inserting at 0 keeps each app once in apps, although an app
                    // with two events is added to its threat list twice.
                    apps.remove(appIndex);
                    apps.add(0, app);
                }
            } else if (activeShieldEvents.get(i).getEventType() == EventType.MALWARE) {
                suspiciousCount++;
                String appName = activeShieldEvents.get(i).getExtraDataOne();
                appIndex = apps.indexOf(new App(appName));
                if (appIndex != -1) {
                    App app = apps.get(appIndex);
                    suspiciousApps.add(app);
                    apps.remove(appIndex);
                    apps.add(0, app);
                }
            } else if (activeShieldEvents.get(i).getEventType() == EventType.APP_BLACK_LIST) {
                blacklistedCount++;
                String appName = activeShieldEvents.get(i).getExtraDataOne();
                appIndex = apps.indexOf(new App(appName));
                if (appIndex != -1) {
                    App app = apps.get(appIndex);
                    blacklistedApps.add(app);
                    apps.remove(appIndex);
                    apps.add(0, app);
                }
            }
        }

    }

    /**
     * @return no. of apps that coming from unknown source.
     */
    public int getUnknownSourceCount() {
        return unknownSourceCount;
    }

    /**
     * @return no. of apps that's malicious.
     */
    public int getMaliciousCount() {
        return maliciousCount;
    }

    /**
     * @return no. of apps.
     */
    public int getTotalAppCount() {
        return totalAppCount;
    }

    /**
     * @return list of all the installed apps in the smartphone.
     */
    public ArrayList<App> getApps() {
        // Returns the live list, so changes made by the caller affect this object.
        return apps;
    }

    /**
     * @param apps is used to set the apps received after filtering.
     */
    public void setApps(ArrayList<App> apps) {
        this.apps = apps;
    }

    public ArrayList<App> getMaliciousApps() {
        return maliciousApps;
    }

    public int getBlacklistedCount() {
        return blacklistedCount;
    }

    public ArrayList<App> getUnknownSourceApps() {
        return unknownSourceApps;
    }

    /**
     * check() clears whatever list is held, including one passed in here.
     */
    public void setMaliciousApps(ArrayList<App> maliciousApps) {
        this.maliciousApps = maliciousApps;
    }

    public ArrayList<App> getBlacklistedApps() {
        return blacklistedApps;
    }

    public void setBlacklistedApps(ArrayList<App> blacklistedApps) {
        this.blacklistedApps = blacklistedApps;
    }

    public ArrayList<App> getSuspiciousApps() {
        return suspiciousApps;
    }

    public int getSuspiciousCount() {
        return suspiciousCount;
    }

    public int getTotalAppThreatCount() {
        // Sum of the three event counters; unknown-source apps are not included.
        return maliciousCount + suspiciousCount + blacklistedCount;
    }
}
