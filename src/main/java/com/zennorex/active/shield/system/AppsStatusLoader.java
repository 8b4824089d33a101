/*
 * Runs AppSecurityStatus.check() off the main thread as a loader and keeps the last result. A
 * restarted loader delivers that result at once and reloads only when it has none or when content
 * has changed.
 */
package com.zennorex.active.shield.system;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public class AppsStatusLoader extends AsyncTaskLoader<AppSecurityStatus> {

    private AppSecurityStatus mAppSecurityStatus = null;

    public AppsStatusLoader(Context context) {
        super(context);
    }

    @Override
    public AppSecurityStatus loadInBackground() {

        mAppSecurityStatus = new AppSecurityStatus(getContext());
        mAppSecurityStatus.check();

        return mAppSecurityStatus;
    }

    @Override
    public void deliverResult(AppSecurityStatus data) {
        // onReleaseResources does nothing, so a reset loader simply drops the data; data is
        // delivered only while the loader is started.
        if (isReset()) {
            if (data != null) {
                onReleaseResources(data);
            }
        }

        if (isStarted()) {
            super.deliverResult(data);
        }

    }

    @Override
    protected void onStartLoading() {
        if (mAppSecurityStatus != null) {
            deliverResult(mAppSecurityStatus);
        }

        // takeContentChanged also clears the change flag, so one content change triggers one
        // reload.
        if (takeContentChanged() || mAppSecurityStatus == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(AppSecurityStatus data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (mAppSecurityStatus != null) {
            onReleaseResources(mAppSecurityStatus);
            mAppSecurityStatus = null;
        }
    }

    private void onReleaseResources(AppSecurityStatus data) {
        // Nothing to release.
    }
}
