// Stand-in for the vendor's com.tab.ui.IsolatedService (not served): a bound service, meant to run in an
// isolated process (android:isolatedProcess="true"), where root-hiding tools are not set up to hide
// themselves. nachosCheck() looks at this process's mount table for traces of them.
package com.tab.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class IsolatedService extends Service {
    private static final String TAG = "IsolatedService";

    /** Mount sources or targets that root-hiding tools leave in a process's mount table. */
    private static final String[] MOUNT_MARKERS = {"magisk", "/sbin/.core", "core/mirror", "/data/adb"};

    private final IIsolatedService.Stub binder = new IIsolatedService.Stub() {
        @Override
        public boolean nachosCheck() {
            return mountsShowHidingTool();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static boolean mountsShowHidingTool() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase(Locale.US);
                for (String marker : MOUNT_MARKERS) {
                    if (lower.contains(marker)) {
                        Log.d(TAG, "mount shows " + marker + ": " + line);
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "mount table unreadable", e);
        }
        return false;
    }
}
