/*
 * Tracks whether the app is in the foreground and reacts to each change by broadcasting the new
 * state and re-running enforcement through EnforceHandler. One shared instance is built by
 * getInstance, which also captures the application context that every later method uses.
 * getInstance must therefore run before registerDeviceThreatChangedListener, foreground or
 * background. The focus flag and last-seen time are static and shared by all callers. While focus
 * is false, local threat or policy broadcasts trigger a forced enforcement.
 */
package com.zennorex.active.shield;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.enforce.EnforceHandler;
import com.zennorex.active.shield.enforce.EnforceScheduler;
import com.calveria.log.KLog;

public class ApplicationLifeCycle {
    private static boolean mFocus;

    public static final String ACTION_APP_FOREGROUND = "app_foreground";
    public static final String EXTRA_FOREGROUND = "foreground";
    private BroadcastReceiver mChangeListener;

    private static ApplicationLifeCycle mApplicationLifeCycle;

    /**
     * Only the first call builds the instance and stores the context; later calls ignore their
     * argument and return the same object.
     */
    public static ApplicationLifeCycle getInstance(Application application) {
        if (mApplicationLifeCycle == null) {
            mApplicationLifeCycle = new ApplicationLifeCycle();
            mContext = application.getApplicationContext();
        }
        return mApplicationLifeCycle;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static ApplicationLifeCycle getLoseInstance() {
        return mApplicationLifeCycle;
    }

    private static Context mContext;

    private ApplicationLifeCycle() {
    }

    void registerDeviceThreatChangedListener() {
        mChangeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are acted on only while the app is out of focus; in the foreground
                // both actions are dropped.
                if (!mFocus && intent.getAction() != null) {
                    if (intent.getAction().equals("vulnerability")) {
                        KLog.d("threat status changed ... updating enforcer");
                        EnforceHandler.Enforce(mContext, true);
                    } else if (intent.getAction().equals("as_policy_changed")) {
                        KLog.d("policy changed ... updating enforcer");
                        EnforceHandler.Enforce(mContext, true);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("vulnerability");
        filter.addAction("as_policy_changed");
        // Registered with the local broadcast manager, so only in-process broadcasts sent through
        // LocalBroadcastManager reach it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mChangeListener, filter);
    }

    /**
     * Stays at -1 until the first foreground() call, then holds that call's wall-clock time in
     * milliseconds.
     */
    private static long mASLastSeenTime = -1;

    protected void foreground() {
        // Focus is set before the broadcast so receivers that query isASInFocus already see the
        // new state.
        mFocus = true;
        mASLastSeenTime = System.currentTimeMillis();
        sendBroadCast(mContext, true);
        EnforceScheduler.SetLastEnforcedTime(mContext, System.currentTimeMillis());
        EnforceHandler.Enforce(mContext, false);
    }

    protected void background() {
        mFocus = false;
        sendBroadCast(mContext, false);
        // Background passes true to Enforce, foreground passes false.
        EnforceHandler.Enforce(mContext, true);
    }

    private void sendBroadCast(Context context, boolean foreground) {
        Intent intent = new Intent(ACTION_APP_FOREGROUND);
        intent.putExtra(EXTRA_FOREGROUND, foreground);
        // Sent both globally and locally, so receivers registered either way are notified.
        context.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public long getLastSeenTime() {
        return mASLastSeenTime;
    }

    public boolean isASInFocus() {
        return mFocus;
    }
}
