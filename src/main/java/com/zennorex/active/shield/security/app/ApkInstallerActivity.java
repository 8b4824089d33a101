/*
 * Intercepts an APK handed in as the launch intent's data URI, copies it into a private cache
 * folder and runs install checks on it off the main thread. It then either hands the copy to the
 * system package installer or shows a blocked notification. onCreate stores the URI and creates
 * the main-thread Handler before startProcessing runs. The worker thread uses that Handler to post
 * every dialog, toast, installer launch and finish() back to the UI. Because all these posts go
 * through one Handler in order, the installer activity is started before the finish() posted after
 * it.
 */
package com.zennorex.active.shield.security.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.R;
import com.zennorex.active.shield.utils.ShieldNotification;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApkInstallerActivity extends Activity {
    private static final int ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION = 12;
    private static final int INSTALL_REQUEST_CODE = 13;
    private static final String APK_INSTALLATION_FOLDER = "apk_install_cache";
    private static Logger LOGGER = LoggerFactory.getLogger(ApkInstallerActivity.class);
    private Uri apkFileUri;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    FirebaseCrashlytics crashlytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        crashlytics = FirebaseCrashlytics.getInstance();

        // The dialog cannot be dismissed by touch or back, so it stays up until hideLoading
        // dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.analyzing_app));
        }

        Intent launchIntent = getIntent();
        apkFileUri = launchIntent.getData();

        mHandler = new Handler();

        // Without activation nothing is checked or installed. Only on API 23 is storage permission
        // requested first, and processing then resumes in onRequestPermissionsResult.
        if (!ActiveShieldApplication.isASActivated(getApplicationContext())) {
            finish();
        } else if (Build.VERSION.SDK_INT == 23) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION);
            } else {
                startProcessing();
            }
        } else {
            startProcessing();
        }
    }

    /**
     * Any exception escaping process or the posts is logged, recorded to Crashlytics and ends the
     * activity without a blocked notice.
     */
    private void startProcessing() {
        Thread analyzeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();
                    // process() runs on this worker thread; only a true result shows the blocked
                    // notification and toast.
                    final boolean blocked = process();
                    hideLoading();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (blocked) {

                                ShieldNotification.ShowGenericNotification(getApplicationContext(), "App Blocked", "App is not safe to install");

                                Toast.makeText(getApplicationContext(), "Failed to install, App blocked", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    });
                } catch (Exception ex) {
                    LOGGER.debug("unknown exception occurred " + ex.getMessage());
                    KLog.e("unknown exception occurred", ex);
                    crashlytics.recordException(ex);
                    hideLoading();
                    finish();
                }
            }
        });
        analyzeThread.start();
    }

    public void showLoading() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    public void hideLoading() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns true when the app is treated as blocked, which includes every failure: a copy error,
     * a check that throws, or any of the three checks reporting a violation. The checks run in
     * order and stop at the first violation, so a blacklisted app never reaches the repackaged or
     * malware check.
     */
    private boolean process() {
        // Emptying the folder first leaves only this run's copy in it.
        clearAppInstallationDir();

        String filePath = null;
        boolean appBlackListViolated = false;
        try {
            filePath = copyAPkToSandbox(this.getApplicationContext(), apkFileUri);
        } catch (Exception ex) {
            KLog.e(ex);
            crashlytics.recordException(ex);
            appBlackListViolated = true;
        }
        if (filePath != null) {
            try {
                AppInstallationCheck check = new AppInstallationCheck(getApplicationContext(), filePath);

                boolean installBlocked = false;

                if (check.checkAppBlackListEnforceViolation()) {
                    installBlocked = true;
                } else if (check.checkRepackagedAppEnforceViolation()) {
                    installBlocked = true;
                } else if (check.checkMalwareAppEnforceViolation()) {
                    installBlocked = true;
                }
                if (installBlocked) {
                    KLog.e(check.getPackageName() + " Installation Blocked");
                    appBlackListViolated = true;
                } else {
                    // Installation is only posted here; process still returns false, so the
                    // activity finishes after launching the installer.
                    proceedWithInstallation(filePath);
                }
            } catch (Throwable ex) {
                KLog.e(ex);
                crashlytics.recordException(ex);
                appBlackListViolated = true;
            }
        }

        return appBlackListViolated;
    }

    private void proceedWithInstallation(final String filePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = systemInstaller1(filePath);
                startActivity(intent);
            }
        });
    }

    /**
     * From API 24 the file is shared through the FileProvider authority packageName + ".shield"
     * with a read grant, since file URIs passed to other apps are rejected there for apps
     * targeting it. Below that, a plain file URI is used with FLAG_ACTIVITY_NEW_TASK. setFlags
     * replaces the intent's flags rather than adding to them.
     */
    public Intent systemInstaller1(String installationFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        Uri dataUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".shield",
                    new File(installationFile));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            dataUri = Uri.fromFile(new File(installationFile));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
        return intent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                KLog.d("APK Install");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION) {
            // grantResults can be empty when the request is interrupted. Only one permission is
            // asked for, so index 0 is the only result checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                KLog.d("permission granted :)");

                startProcessing();
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Names the copy after the current time in milliseconds (a value of 12345 gives 12345.apk) and
     * returns its absolute path. If the resolver gives no stream, nothing is written, but the path
     * is still returned.
     */
    private String copyAPkToSandbox(Context context, Uri uri) throws IOException {
        long yourMilliSeconds = System.currentTimeMillis();
        String apkFileName = String.valueOf(yourMilliSeconds + ".apk");
        File apkFile = new File(getAPKInstallationDir(), apkFileName);
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream != null) {
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(apkFile);
            } catch (IOException e) {
                // Closes the input before rethrowing, because the finally below only covers the
                // case where both streams were opened.
                inputStream.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
                inputStream.close();
            }
        }
        return apkFile.getAbsolutePath();
    }

    /**
     * From API 24 the copy lives in the internal cache, the path systemInstaller1 shares through
     * FileProvider. Older versions use the external cache, whose file URI is passed to the
     * installer directly.
     */
    private File getAPKInstallationDir() {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            f = new File(getApplicationContext().getCacheDir(), APK_INSTALLATION_FOLDER);
        } else {
            f = new File(getApplicationContext().getExternalCacheDir(), APK_INSTALLATION_FOLDER);
        }
        // mkdirs returns true only when it creates the folder, so the path is logged once, on
        // first creation.
        if (f.mkdirs()) {
            KLog.d(f);
        }


        return f;
    }

    private void clearAppInstallationDir() {
        File f = getAPKInstallationDir();

        // list() returns null when the folder is missing or unreadable, and that case is skipped.
        // Only entries whose delete succeeds are logged.
        String[] children = f.list();
        if (children != null) {
            for (String child : children) {
                File file = new File(f, child);
                if (file.exists()) {
                    if (file.delete()) {
                        KLog.d(file + " Removed!");
                    }
                }
            }
        }
    }
}
