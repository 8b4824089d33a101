/*
 * Runs device threat collection on the handler's looper whenever a message arrives, keeps the
 * latest results under a lock and passes them to a listener. The constructor configures the
 * collector with whitelists and binds an isolated service; once it connects, its binder is handed
 * to the collector. getThreats gives other threads a copy of the last results, and
 * unRegisterListener stops notifications and releases the binding.
 */
package com.zennorex.active.shield.engine.handlers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zennorex.active.shield.engine.handlers.Collector.DeviceThreatCollector;
import com.zennorex.active.shield.engine.threat.DeviceThreat;
import com.calveria.log.KLog;
import com.tab.ui.IIsolatedService;
import com.tab.ui.IsolatedService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceServiceHandler extends Handler {

    public static final String TAG = DeviceServiceHandler.class.getSimpleName();
    private DeviceThreatCollector mDeviceThreatCollector;
    private DeviceThreatListener mDeviceThreatListener;
    private ArrayList<DeviceThreat> mDeviceThreats;
    private Context mContext;
    private IIsolatedService serviceBinder;
    private boolean ServiceBound;
    /**
     * Set only by the constructor's bind and cleared by unBindIsolatedService; nothing here binds
     * again, so after unRegisterListener the collector keeps its last binder.
     */
    private boolean mIsolatedServiceBindRequested;

    /**
     * Guards mDeviceThreats between handleMessage on the looper and getThreats on callers'
     * threads.
     */
    private Lock mLock;

    public DeviceServiceHandler(Context mContext, Looper looper, String safetyNetAPIKey, String[] adminComponentDisabledPackages, String adminReciverClass, DeviceThreatListener deviceServiceListener,
                                String[] whitelistedAdminPackages, String[] whitelistedUnknownPackages, String[] whitelistedCertificates) {
        super(looper);
        this.mContext = mContext;
        mDeviceThreats = new ArrayList<>();
        mLock = new ReentrantLock();
        mDeviceThreatListener = deviceServiceListener;
        // The three whitelist setters are the same ones setWhitelistedParameters calls, so values
        // given here can be replaced later.
        mDeviceThreatCollector = new DeviceThreatCollector(this.mContext, safetyNetAPIKey, adminReciverClass, adminComponentDisabledPackages);
        mDeviceThreatCollector.setWhitelistedAdminPackages(whitelistedAdminPackages);
        mDeviceThreatCollector.setWhitelistedCertificates(whitelistedCertificates);
        mDeviceThreatCollector.setWhitelistedUnknownPackages(whitelistedUnknownPackages);
        // The bind connects asynchronously, so checks handled before onServiceConnected reach the
        // collector without a binder set.
        bindIsolatedService();
    }

    private ServiceConnection mIsolatedServiceConnection = new ServiceConnection() {
        // Android calls ServiceConnection methods on the main thread, so the binder is handed over
        // there, not on the handler's looper.
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBinder = IIsolatedService.Stub.asInterface(service);
            mDeviceThreatCollector.setIsolatedServiceBinder(serviceBinder);
            ServiceBound = true;
            KLog.d("Service bound");
        }

        // Only the flag is cleared; the collector keeps the old binder until a reconnect replaces
        // it.
        public void onServiceDisconnected(ComponentName className) {
            ServiceBound = false;
            KLog.d("Service Unbound");
        }
    };

    private void bindIsolatedService() {
        Intent isolatedService = new Intent(mContext, IsolatedService.class);
        mIsolatedServiceBindRequested = mContext.bindService(isolatedService, mIsolatedServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindIsolatedService() {
        // Unbinds once per successful bind request, whether or not the service is connected.
        if (mIsolatedServiceBindRequested) {
            mIsolatedServiceBindRequested = false;
            ServiceBound = false;
            mContext.unbindService(mIsolatedServiceConnection);
        }
    }

    public void detectAccessibilityPermission(boolean status) {
        mDeviceThreatCollector.setDetectAccessabilityPermission(status);
    }

    public void setDeviceAdminReceiverClass(String deviceAdminReceiverClass) {
        mDeviceThreatCollector.setAdminReceiverClass(deviceAdminReceiverClass);
    }

    public void setWhitelistedParameters(
            String[] whitelistedAdminPackages,
            String[] whitelistedUnknownPackages,
            String[] whitelistedCertificates) {

        mDeviceThreatCollector.setWhitelistedAdminPackages(whitelistedAdminPackages);
        mDeviceThreatCollector.setWhitelistedCertificates(whitelistedCertificates);
        mDeviceThreatCollector.setWhitelistedUnknownPackages(whitelistedUnknownPackages);
    }

    public void setMinAPILevel(int apiLimit) {
        mDeviceThreatCollector.setMinAPILevel(apiLimit);
    }

    public void setSafetyNetAPIKey(String apiKey) {
        mDeviceThreatCollector.setSafetyNetAPIKey(apiKey);
    }

    /**
     * handleMessage ignores message content, so each queued request runs one full collection, and
     * several requests in a row each run.
     */
    public void runDeviceThreatChecks() {
        sendMessage(obtainMessage());
    }

    public void setInstallFromUnknownSourceToIncludeSystemApps(boolean includeSystemApps) {
        mDeviceThreatCollector.setInstallFromUnknownSourceToIncludeSystemApps(includeSystemApps);
    }

    @Override
    public void handleMessage(Message msg) {
        // Collection runs outside the lock, so getThreats callers wait only for the short copy,
        // not for the checks.
        ArrayList<DeviceThreat> deviceThreats = mDeviceThreatCollector.collectThreats();
        mLock.lock();
        mDeviceThreats.clear();
        mDeviceThreats.addAll(deviceThreats);
        mLock.unlock();
        // Reading the field once means a listener cleared by unRegisterListener between the check
        // and the call cannot cause a null dereference.
        DeviceThreatListener listener = mDeviceThreatListener;
        if (listener != null) {
            // The listener gets the handler's own list, which the next message clears and refills;
            // getThreats hands out copies instead.
            listener.deviceThreats(mDeviceThreats);
        }
    }

    /**
     * Returns a copy taken under the lock; before the first message it is empty.
     */
    public List<DeviceThreat> getThreats() {
        mLock.lock();
        ArrayList<DeviceThreat> deviceThreats = new ArrayList<>(mDeviceThreats);
        mLock.unlock();
        return deviceThreats;
    }

    /**
     * Messages still queued run collection afterward but notify no one.
     */
    public void unRegisterListener() {
        mDeviceThreatListener = null;
        unBindIsolatedService();
    }

    public interface DeviceThreatListener {
        void deviceThreats(List<DeviceThreat> threats);
    }
}
