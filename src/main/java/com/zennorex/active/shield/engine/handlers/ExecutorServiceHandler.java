/*
 * Runs three repeating threat checks, for apps, network and device, on the looper passed to the
 * constructor. Any message sent to this handler posts each check runnable once. Each runnable then
 * runs its check and reposts itself after its own interval until stopAll sets the stop flag. The
 * runnables dereference the network and device handlers and read the intervals every time they
 * run, so setInterval, setNetworkHandler and setDeviceHandler must be called before the first
 * message. stopAll also clears queued work and listeners on the three service handlers.
 */
package com.zennorex.active.shield.engine.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calveria.log.KLog;

public class ExecutorServiceHandler extends Handler {
    public final static String TAG = ExecutorServiceHandler.class.getSimpleName();
    private AppServiceHandler mAppServiceHandler;
    private NetworkServiceHandler mNetworkServiceHandler;
    private DeviceServiceHandler mDeviceServiceHandler;
    /**
     * Only stopAll writes this flag, and only to true, so after a stop every runnable returns at
     * once without reposting itself.
     */
    private boolean stop = false;

    /**
     * Delays in milliseconds between runs of each check. They are read at each repost, so a new
     * setInterval takes effect once the current wait has ended.
     */
    private long mAppCheckInterval;
    private long mNetworkCheckInterval;
    private long mDeviceCheckInterval;

    private Runnable appExecutorRunnable;
    private Runnable networkExecutorRunnable;
    private Runnable deviceExecutorRunnable;

    /**
     * Set once the matching runnable has been posted, so repeated messages don't start a second
     * loop of the same check.
     */
    private boolean appScanScheduled = false;
    private boolean networkScanScheduled = false;
    private boolean deviceScanScheduled = false;


    public ExecutorServiceHandler(Looper mainLooper, AppServiceHandler appServiceHandler) {
        super(mainLooper);
        this.mAppServiceHandler = appServiceHandler;

        this.appExecutorRunnable = new Runnable() {
            @Override
            public void run() {
                if (!stop) {
                    KLog.d("Executing app threat check ...");
                    // The cache is refreshed before every periodic app scan; forceCheck skips this
                    // step.
                    mAppServiceHandler.updateCache();
                    mAppServiceHandler.checkAllApps();
                    postDelayed(this, mAppCheckInterval);
                }
            }
        };

        this.networkExecutorRunnable = new Runnable() {
            @Override
            public void run() {
                if (!stop) {
                    KLog.d("Executing network threat check ...");
                    // runNetworkChecks only queues a message on the network handler, so the
                    // network check itself runs on that handler's looper.
                    mNetworkServiceHandler.runNetworkChecks();
                    postDelayed(this, mNetworkCheckInterval);

                }
            }
        };

        this.deviceExecutorRunnable = new Runnable() {
            @Override
            public void run() {
                if (!stop) {
                    KLog.d("Executing device threat check ...");
                    mDeviceServiceHandler.runDeviceThreatChecks();
                    postDelayed(this, mDeviceCheckInterval);
                }
            }
        };
    }

    public void setInterval(long appInterval, long networkInterval, long deviceInterval) {
        this.mAppCheckInterval = appInterval;
        this.mNetworkCheckInterval = networkInterval;
        this.mDeviceCheckInterval = deviceInterval;
    }

    public void setDeviceHandler(DeviceServiceHandler deviceServiceHandler) {
        this.mDeviceServiceHandler = deviceServiceHandler;
    }

    public void setNetworkHandler(NetworkServiceHandler networkServiceHandler) {
        this.mNetworkServiceHandler = networkServiceHandler;
    }

    public void stopAll() {
        this.stop = true;
        this.appScanScheduled = false;
        this.networkScanScheduled = false;
        this.deviceScanScheduled = false;
        // Each service handler drops its queued messages and callbacks and unregisters what it
        // registered; a handler that was never set is skipped.
        if (mAppServiceHandler != null) {
            mAppServiceHandler.removeCallbacksAndMessages(null);
            mAppServiceHandler.unRegisterReceiver();
        }

        if (mNetworkServiceHandler != null) {
            mNetworkServiceHandler.removeCallbacksAndMessages(null);
            mNetworkServiceHandler.unRegisterListener();
        }

        if (mDeviceServiceHandler != null) {
            mDeviceServiceHandler.removeCallbacksAndMessages(null);
            mDeviceServiceHandler.unRegisterListener();
        }
        // Removes this handler's own pending runnables, which ends each repeating loop even while
        // it is waiting for its next run.
        this.removeCallbacksAndMessages(null);
    }

    public void forceCheck() {

        // Runs the app and device checks once on the calling thread, while the network check is
        // only queued; unlike the periodic app run, updateCache is not called first.
        if (mAppServiceHandler != null) {
            mAppServiceHandler.checkAllApps();
        }

        if (mNetworkServiceHandler != null) {
            mNetworkServiceHandler.runNetworkChecks();
        }

        if (mDeviceServiceHandler != null) {
            mDeviceServiceHandler.runDeviceThreatChecks();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The flags are set after the posts. After stopAll clears them, a new message posts the
        // runnables again, but each returns without doing anything because stop stays true.
        if (!this.appScanScheduled) {
            this.post(this.appExecutorRunnable);
        }
        if (!this.networkScanScheduled) {
            this.post(this.networkExecutorRunnable);
        }
        if (!this.deviceScanScheduled) {
            this.post(this.deviceExecutorRunnable);
        }
        this.appScanScheduled = true;
        this.networkScanScheduled = true;
        this.deviceScanScheduled = true;
    }
}
