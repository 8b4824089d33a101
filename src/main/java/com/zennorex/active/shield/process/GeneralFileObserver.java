/*
 * Watches one directory for newly created files and runs installation checks on each one whose
 * name ends in "apk". A single shared instance is created on the first getInstance() call, which
 * also fixes the directory and the static context used by the checks; later calls return that
 * instance and ignore their arguments. start() begins watching once, until stop() or close()
 * clears the flag. onEvent() hands each new apk to process(), which for the first matching check
 * records an event, pushes resolved violation status to the server and shows a notification.
 */
package com.zennorex.active.shield.process;

import android.content.Context;
import android.os.FileObserver;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.database.events.DBServerConviction;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.security.app.AppInstallationCheck;
import com.zennorex.active.shield.utils.ShieldNotification;
import com.calveria.log.KLog;

import java.io.File;
import java.util.Calendar;

public class GeneralFileObserver extends FileObserver {

    private boolean monitoring = false;
    private String mPath;
    /**
     * Static because process() needs it; it is set only when the shared instance is first created.
     */
    private static Context mContext;

    private static GeneralFileObserver mGeneralFileObserver = null;

    private GeneralFileObserver(String path) {
        // mask is a static constant, so it can be passed to the superclass before any instance
        // field is set.
        super(path, mask);
        // Ensures a trailing separator, so mPath + name in the log lines forms a full path.
        this.mPath =
                path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static GeneralFileObserver getInstance(Context context, String path) {
        if (path == null) {
            // A null path is rejected even when the shared instance already exists.
            throw new IllegalStateException();
        }
        if (mGeneralFileObserver == null) {
            mContext = context;
            mGeneralFileObserver = new GeneralFileObserver(path);
        }
        return mGeneralFileObserver;
    }

    public void start() {
        // stop() and close() clear this flag, so start() after either resumes watching.
        if (!monitoring) {
            // Goes through the shared instance, which is this object, because the constructor is
            // private and only getInstance() creates one.
            mGeneralFileObserver.startWatching();
            monitoring = true;
        }
    }

    public void stop() {
        mGeneralFileObserver.stopWatching();
        monitoring = false;
    }


    // only file creation is observed
    final static int mask = FileObserver.CREATE;

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CREATE:
                // newly created apk files are checked
                if (path.endsWith("apk")) {
                    // Any failure, including one from the checks, is caught here so it does not
                    // propagate out of the event callback.
                    try {
                        // The event path is relative to the watched directory, so it is joined
                        // with mPath; for example, "x.apk" under directory d/ gives d/x.apk.
                        process(new File(mPath, path).getAbsolutePath());
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
                break;
            case FileObserver.DELETE:
                KLog.d("DELETE:" + mPath + path);
                break;
            case FileObserver.DELETE_SELF:
                KLog.d("DELETE_SELF:" + mPath + path);
                break;
            case FileObserver.MODIFY:
                KLog.d("MODIFY:" + mPath + path);
                break;
            case FileObserver.MOVED_FROM:
                KLog.d("MOVED_FROM:" + mPath + path);
                break;
            case FileObserver.MOVED_TO:
                KLog.d("MOVED_TO:" + path);
                break;
            case FileObserver.MOVE_SELF:
                KLog.d("MOVE_SELF:" + path);
                break;
            default:
                break;
        }
    }

    public void close() {
        mGeneralFileObserver.stopWatching();
        monitoring = false;
    }

    /**
     * Synchronized so events that arrive close together are checked one at a time. The checks run
     * in a fixed order and stop at the first hit, so a file that is both repackaged and
     * blacklisted is reported only as repackaged.
     */
    private synchronized void process(final String apkPath) throws Throwable {
        AppInstallationCheck appInstallationCheck = new AppInstallationCheck(mContext, apkPath);

        if (appInstallationCheck.checkRepackaged()) {
            sendStatusToServer("Repackaged app found at " + apkPath);
            ShieldNotification.ShowGenericNotification(mContext, "Repackaged App", apkPath);
        } else if (appInstallationCheck.checkMalware()) {
            sendStatusToServer("Malware app found at " + apkPath);
            ShieldNotification.ShowGenericNotification(mContext, "Malware App", apkPath);
        } else if (appInstallationCheck.checkBlacklist()) {
            sendStatusToServer("Blacklisted app found at " + apkPath);
            ShieldNotification.ShowGenericNotification(mContext, "Blacklisted App", apkPath);
        }
    }

    private void sendStatusToServer(String message) {

        DBEvent event = new DBEvent(EventType.SYSTEM_EVENT);
        event.setName(message);
        event.setTimestamp(System.currentTimeMillis());
        DBServerConviction serverConviction = new DBServerConviction();
        // The event is marked as answered by the server and as convicted before it is stored.
        serverConviction.realmSet$serverRespondedSuccessfully(true);
        serverConviction.realmSet$convictedByScorpion(true);
        String eventId = ActiveShieldEventRoutines.AddEvent(event, serverConviction);
        // The event is removed right after it is added, passing the current time, and only then is
        // the resolved violation status sent to the server.
        ActiveShieldEventRoutines.RemoveEvent(mContext, eventId, Calendar.getInstance().getTime());
        ViolationService.SendResolvedViolationStatusToServer(mContext);
    }

    public boolean isMonitoring() {
        return monitoring;
    }
}
