/*
 * Runs each load on a background thread and brackets it with loadingStarted and loadingFinished
 * calls to a FirewallLoaderListener. loadInBackground replaces mData with a fresh list, fills it
 * and returns it. deliverResult passes that list on while the loader is started, and onReset
 * clears it. onStartLoading treats mData as a cache: it delivers the cache at once and reloads
 * only when content has changed or the cache is empty.
 */
package com.zennorex.active.shield.dlp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.zennorex.active.shield.database.FirewallDatabase;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.model.Firewall;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds Firewall entries of the given type: APP from the installed apps, IP from the stored IP
 * rules; any other type returns an empty list.
 */
public class FirewallLoader extends AsyncTaskLoader<ArrayList<Firewall>> {

    /**
     * The cached result. After a load it is the same list object that was returned and delivered.
     */
    private ArrayList<Firewall> mData;
    private FirewallLoaderListener mFirewallLoaderListener;
    private Firewall.Type mFirewallType;

    public FirewallLoader(@NonNull Context context, FirewallLoaderListener listener, Firewall.Type type) {
        super(context);
        this.mFirewallLoaderListener = listener;
        this.mData = new ArrayList<>();
        this.mFirewallType = type;
    }

    @Nullable
    @Override
    public ArrayList<Firewall> loadInBackground() {
        // Called on the worker thread before any database or package work.
        mFirewallLoaderListener.loadingStarted();
        mData = new ArrayList<>();

        FirewallDatabase firewallDatabase = new FirewallDatabase(getContext());
        if (mFirewallType == Firewall.Type.APP) {
            ArrayList<App> deviceApps = new DeviceApps(getContext()).list(false, false);
            for (int index = 0; index < deviceApps.size(); index ++) {
                // skip system apps and root/system uids
                if(deviceApps.get(index).isSystemApp() || deviceApps.get(index).getUid() == 0 ||
                        deviceApps.get(index).getUid() == 1000)
                    continue;

                // Each app starts with status false, and a stored status replaces it below. An app
                // with no stored record therefore shows as off.
                Firewall appFirewall = new Firewall();
                appFirewall.setType(Firewall.Type.APP);
                appFirewall.setAppPackageName(deviceApps.get(index).getPackageName(), deviceApps.get(index).getUid());
                appFirewall.setAppName(deviceApps.get(index).getName());
                appFirewall.setAppIcon(deviceApps.get(index).icon);
                appFirewall.setStatus(false);

                // One query per app, by package name; the lookup below uses the same package name
                // as its key.
                HashMap<String, Firewall> appFirewallsMap = firewallDatabase.getAppFirewall(
                        deviceApps.get(index).getPackageName(), false, false
                );

                // A null or empty map leaves the default false status.
                if(appFirewallsMap != null) {
                    if (appFirewallsMap.size() > 0) {
                        Firewall app;
                        // take the stored status of this app
                        app = appFirewallsMap.get(String.valueOf(deviceApps.get(index).getPackageName()));
                        if(app != null)
                            appFirewall.setStatus(app.isStatus());
                    }
                }
                mData.add(appFirewall);
            }

        } else if (mFirewallType == Firewall.Type.IP) {
            mData.addAll(firewallDatabase.getIpFirewall(null, false, false).values());
        } else {

        }
        // Closed after either branch, before the list is returned.
        firewallDatabase.close();
        return mData;
    }

    @Override
    public void deliverResult(@Nullable ArrayList<Firewall> data) {
        // A result that arrives after reset is released first; it is still passed on below only if
        // the loader is started.
        if (isReset()) {
            if (data != null) {
                onReleaseResources(data);
            }
        }

        // Refills the cache only when it is empty, for example after onReset has cleared it.
        if(data != null && mData.isEmpty()){
            mData.addAll(data);
        }

        // loadingFinished is called only when the result is actually delivered, that is while the
        // loader is started.
        if (isStarted()) {
            super.deliverResult(data);
            mFirewallLoaderListener.loadingFinished();
        }
    }

    @Override
    protected void onStartLoading() {
        // Example: on a restart with 12 cached entries, those 12 are delivered at once, and a new
        // load runs only if takeContentChanged reports a change.
        if (!mData.isEmpty()) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData.isEmpty()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }


    @Override
    public void onCanceled(@Nullable ArrayList<Firewall> data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // The running load is cancelled before the cache is released and cleared.
        onStopLoading();

        if (mData != null) {
            onReleaseResources(mData);
            mData.clear();
        }
    }

    private void onReleaseResources(ArrayList<Firewall> appFirewalls) {
    }

    public interface FirewallLoaderListener{
        void loadingFinished();
        void loadingStarted();
    }
}
