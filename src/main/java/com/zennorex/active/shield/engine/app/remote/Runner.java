/*
 * Uploads the APK files of user-installed apps whose installer is not com.android.vending to S3,
 * and tracks each upload in Realm as an AppStatus found by file SHA-256. uploadSidedLoadedApps
 * filters the app list, compares it with the stored statuses, and starts, retries or finishes
 * transfers through S3Uploader. Each transfer gets this object as its listener, so onStateChanged
 * records the final URL when a transfer completes. Files go under a folder path built from app id,
 * package host, app version and device id, with the key "<sha256>.apk".
 */
package com.zennorex.active.shield.engine.app.remote;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.zennorex.active.shield.engine.EngineModule;
import com.zennorex.active.shield.engine.app.AppStatus;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.utils.S3Uploader;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Runner implements TransferListener {

    private S3Uploader s3Uploader;
    /**
     * Holds the path built by RemoteFolder rather than the s3Bucket argument. It is passed as the
     * first argument of upload and placed in each completed URL.
     */
    private String mBucket;
    private Context mContext;

    /**
     * Temporary credentials are chosen only when key id, secret and token are all non-empty.
     * Otherwise the Cognito pool, bucket and region variant is built.
     */
    public Runner(Context context,
                  String appId,
                  String appPackage,
                  String appVersion,
                  String deviceId
            , String cognitoPoolId
            , String cognitoRegion
            , String s3Bucket
            , String s3Region
            , String s3Endpoint
            , String stsAccessKeyId
            , String stsAccessKeySecret
            , String stsToken) {

        this.mContext = context;

        if (!TextUtils.isEmpty(stsAccessKeyId) && !TextUtils.isEmpty(stsAccessKeySecret) && !TextUtils.isEmpty(stsToken)) {
            this.s3Uploader = new S3Uploader(context, stsAccessKeyId, stsAccessKeySecret, stsToken, s3Endpoint);
        } else {
            this.s3Uploader = new S3Uploader(context, cognitoPoolId, cognitoRegion, s3Bucket, s3Region, s3Endpoint);
        }

        this.mBucket = RemoteFolder(appId, appPackage, appVersion, deviceId);
    }

    /**
     * For example, sha256 "ab12" gives the key "ab12.apk".
     */
    private static String GetUploadKey(String fileName) {
        return fileName + ".apk";
    }

    public void uploadSidedLoadedApps(ArrayList<App> mAppList) {

        final ArrayList<App> apps = mAppList;

        // only user apps not installed from the Play Store
        ArrayList<App> userApps = new ArrayList<>();

        for (int i = 0; i < apps.size(); i++) {
            // Keeps apps that are neither system nor preloaded and whose installer is null or
            // anything other than com.android.vending.
            if (!apps.get(i).isSystemApp() && !apps.get(i).isPreloaded() && (apps.get(i).getInstallationSource() == null || !apps.get(i).getInstallationSource().equals("com.android.vending"))) {
                userApps.add(apps.get(i));
            }
        }

        // Loaded once before the loop, so statuses added during this pass are not looked up again
        // in it.
        ArrayList<AppStatus> appStatusList = getAllAppStatus();

        for (int i = 0; i < userApps.size(); i++) {

            String sha256 = userApps.get(i).getSHA256();

            // A null path means the package's APK was not found, and the app is skipped.
            String apkPath = DeviceApps.getApkPath(mContext.getPackageManager(), userApps.get(i).getPackageName());

            if (apkPath != null) {
                File file = new File(apkPath);

                // -1 means no stored status equals one built from this package name and hash, so
                // this APK was never queued.
                int appStatus = appStatusList.indexOf(new AppStatus(userApps.get(i).getPackageName(), sha256));

                if (appStatus != -1) {
                    int transferId = appStatusList.get(appStatus).getTransferId();
                    KLog.d("Transfer ID --> " + transferId);
                    TransferObserver transferObserver = s3Uploader.getTransferInformation(transferId);

                    // A completed transfer records the URL. Failed, canceled or missing transfers
                    // are retried. When the transfer record is gone but a URL was saved, the app
                    // counts as uploaded. Other states, such as in progress, are left alone.
                    if (transferObserver != null && transferObserver.getState() == TransferState.COMPLETED) {
                        uploadCompleted(sha256);
                    } else if (transferObserver != null || TextUtils.isEmpty(appStatusList.get(appStatus).getRemoteUrl())) {
                        TransferState state = transferObserver != null ? transferObserver.getState() : null;
                        KLog.d(String.valueOf(state));

                        if (state == null || state == TransferState.FAILED || state == TransferState.CANCELED) {

                            KLog.d("upload failed. Retrying ....");

                            if (transferObserver != null) {
                                // The old transfer record is removed before a new transfer
                                // replaces its id.
                                s3Uploader.deleteRecord(transferId);
                            }
                            int transferId1 = startUploading(sha256, file);

                            AppStatus status = new AppStatus(userApps.get(i).getPackageName(), sha256);
                            status.setTransferId(transferId1);
                            // Stores the new transfer id and leaves the remote URL as stored.
                            updateStatus(sha256, null, transferId1);
                        }
                    }

                } else {
                    KLog.d("Starting upload", userApps.get(i).getPackageName(), apkPath);
                    // First upload of this APK: the new transfer id is saved with a fresh status
                    // row.
                    int transferId = startUploading(sha256, file);
                    AppStatus status = new AppStatus(userApps.get(i).getPackageName(), sha256);
                    status.setTransferId(transferId);
                    addStatus(status);
                }
            }
        }
    }

    /**
     * URL is endpoint, folder path and key joined by "/". Passing -1 keeps the stored transfer id.
     */
    private void uploadCompleted(String sha256) {
        String url = s3Uploader.getEndpoint() + "/" + mBucket + "/" + GetUploadKey(sha256);
        KLog.d("Upload complete -> " + url);
        updateStatus(sha256, url, -1);
    }

    /**
     * Copies are detached from Realm, so they stay usable after the instance is closed.
     */
    public ArrayList<AppStatus> getAllAppStatus() {

        ArrayList<AppStatus> allApps = new ArrayList<>();

        RealmConfiguration config = EngineModule.GetConfiguration();

        Realm realm = Realm.getInstance(config);

        RealmResults<AppStatus> allAppsResult = realm.where(AppStatus.class).findAll();

        for (int i = 0; i < allAppsResult.size(); i++) {
            AppStatus status = realm.copyFromRealm(allAppsResult.get(i));
            allApps.add(status);
            KLog.d(status.getPackageName() + " , " + status.getFileSha256() + " , " + status.getRemoteUrl());
        }
        realm.close();

        return allApps;
    }

    private int startUploading(String sha256, File file) {
        String uploadKey = GetUploadKey(sha256);
        TransferObserver transferObserver = s3Uploader.upload(mBucket, uploadKey, file);
        // Registers this object so onStateChanged receives the completion of this transfer.
        transferObserver.setTransferListener(this);
        return transferObserver.getId();
    }

    /**
     * A null URL or a -1 id leaves that field unchanged. The method returns true whenever it
     * completes.
     */
    private boolean updateStatus(String fileSha256, String remoteUrl, int transferId) {

        RealmConfiguration config = EngineModule.GetConfiguration();

        Realm realm = Realm.getInstance(config);
        AppStatus app = realm.where(AppStatus.class).equalTo("fileSha256", fileSha256).findFirst();

        realm.beginTransaction();

        if (remoteUrl != null)
            app.setRemoteUrl(remoteUrl);

        if (transferId != -1)
            app.setTransferId(transferId);

        realm.copyToRealmOrUpdate(app);
        realm.commitTransaction();
        realm.close();
        return true;
    }

    /**
     * Returns a detached copy, or null when no status has this transfer id.
     */
    private AppStatus getStatus(int transferId) {

        RealmConfiguration config = EngineModule.GetConfiguration();
        Realm realm = Realm.getInstance(config);
        AppStatus app = realm.where(AppStatus.class).equalTo("transferId", transferId).findFirst();
        AppStatus appCopy = app != null ? realm.copyFromRealm(app) : null;
        realm.close();

        return appCopy;
    }

    private void addStatus(AppStatus item) {

        RealmConfiguration config = EngineModule.GetConfiguration();
        Realm realm = Realm.getInstance(config);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * A value that parses as a URL is reduced to its host, and anything else is used as is. For
     * example, ids "a", "pkg.name", "3" and "dev1" give "a/malware_up/pkg.name/3/dev1".
     */
    private static String RemoteFolder(String appId,
                                       String appPackage,
                                       String appVersion
            , String deviceId) {

        // use only the host part when given a URL
        String url;
        try {
            URL endpoint = new URL(appPackage);
            url = endpoint.getHost();
        } catch (MalformedURLException ex) {
            url = appPackage;
        }

        return appId + "/malware_up/" + url + "/" + appVersion + "/" + deviceId;
    }


    @Override
    public void onStateChanged(int id, TransferState state) {
        KLog.d(String.valueOf(id), state.toString());

        // Only completion is handled, and every other state is just logged.
        if (state.equals(TransferState.COMPLETED)) {
            AppStatus status = getStatus(id);

            // Null when no stored status carries this transfer id, so there is no URL to record.
            if (status != null) {
                uploadCompleted(status.getFileSha256());
            }
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    @Override
    public void onError(int id, Exception ex) {
        // Errors are only logged and the status row is left unchanged.
        KLog.e(String.valueOf(id), ex);
    }


}
