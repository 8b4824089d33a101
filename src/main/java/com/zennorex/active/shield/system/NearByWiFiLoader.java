/*
 * Runs a blocking WiFi scan on the loader's worker thread and turns the results into WiFi entries,
 * each with a name, a hardware address and an open flag. loadInBackground registers a receiver for
 * the scan-results broadcast, starts a scan, and waits on a shared lock until the receiver
 * signals; then it reads the results. The listener gets a start call from the worker thread when a
 * load begins, and an end call each time a result reaches it while the loader is started. The list
 * field also serves as the cache that onStartLoading redelivers.
 */
package com.zennorex.active.shield.system;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zennorex.active.shield.model.WiFi;
import com.zennorex.active.shield.network.monitor.NearbyWiFi;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class NearByWiFiLoader extends AsyncTaskLoader<ArrayList<WiFi>> {

    private Context mContext;
    /**
     * Never null: the constructor and each load assign a new list, and onReset clears the list
     * rather than nulling it.
     */
    private ArrayList<WiFi> wiFis = null;
    private WifiManager wifiManager;
    private NearByWiFiLoaderListener nearByWiFiLoaderListener;

    public NearByWiFiLoader(Context context, NearByWiFiLoaderListener nearByWiFiLoaderListener) {
        super(context);
        mContext = context;
        wiFis = new ArrayList<>();
        wifiManager = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
        this.nearByWiFiLoaderListener = nearByWiFiLoaderListener;
    }

    @Override
    public ArrayList<WiFi> loadInBackground() {

        KLog.d("NearByWiFiLoader", "reloading nearby wifi ... ");

        wiFis = new ArrayList<>();

        // This callback runs on the worker thread, not the main thread.
        nearByWiFiLoaderListener.loadingNearByNetworksStarted();

        // A one-element array lets the anonymous receiver change a flag held by an effectively
        // final local, and the same array serves as the lock.
        final boolean[] resultAvailable = {false};

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        BroadcastReceiver broadcastReceiverNewScan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // wake up the loader thread waiting for the scan results
                synchronized (resultAvailable) {
                    resultAvailable[0] = true;
                    resultAvailable.notify();
                }
            }
        };
        // Registered before startScan, so a broadcast sent right after the scan starts is not
        // missed.
        mContext.registerReceiver(broadcastReceiverNewScan, intentFilter);

        // If startScan returns false, the wait loop is skipped and getScanResults returns whatever
        // results the system already holds.
        boolean scanStarted = wifiManager.startScan();
        // wait for the broadcast result
        synchronized (resultAvailable) {
            try {
                // The flag is rechecked in a loop, so a broadcast that arrived before wait() is
                // not waited for again, and a spurious wakeup goes back to waiting.
                while (scanStarted && !resultAvailable[0]) {
                    resultAvailable.wait();
                }
            } catch (InterruptedException ignored) {
            }
        }

        // cleanup
        mContext.unregisterReceiver(broadcastReceiverNewScan);

        // Read after the receiver is unregistered. Results with a null or empty SSID are skipped,
        // so they never appear in the list.
        List<ScanResult> wifiList = wifiManager.getScanResults();

        for (int i = 0; i < wifiList.size(); i++) {

            if (!TextUtils.isEmpty(wifiList.get(i).SSID)) {
                WiFi wifi = new WiFi(wifiList.get(i).SSID);
                wifi.setMacAddress(wifiList.get(i).BSSID);
                wifi.setOpen(NearbyWiFi.isWiFiOpen(wifiList.get(i).capabilities));
                wiFis.add(wifi);
            }
        }

        return wiFis;
    }

    /**
     * Sends the result of the load to the registered listener.
     *
     * @param data The result of the load
     */
    @Override
    public void deliverResult(ArrayList<WiFi> data) {

        if (isReset() && data != null)
            onReleaseResources(data);

        // The end callback fires only when a result actually reaches the registered listener, and
        // that includes the immediate redelivery from onStartLoading.
        if (isStarted()) {
            super.deliverResult(data);
            nearByWiFiLoaderListener.loadingNearbyNetworksEnded();
        }
    }

    @Override
    protected void onStartLoading() {

        if (wiFis != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(wiFis);
        }

        // An empty cache counts as missing, so a start that follows a scan with no named networks
        // triggers another scan.
        if (takeContentChanged() || wiFis == null || wiFis.isEmpty()) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(ArrayList<WiFi> data) {
        super.onCanceled(data);

        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (wiFis != null) {
            onReleaseResources(wiFis);
            // Clearing instead of nulling keeps the null check in onStartLoading false, so the
            // isEmpty test is what forces the next load.
            wiFis.clear();
        }
    }

    private void onReleaseResources(ArrayList<WiFi> data) {

    }

    public interface NearByWiFiLoaderListener {

        void loadingNearByNetworksStarted();

        void loadingNearbyNetworksEnded();
    }
}
