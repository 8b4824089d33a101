package com.zennorex.active.shield.utils;

import android.content.Context;

import com.calveria.log.KLog;
import com.calveria.log.KLogger;
import com.zennorex.active.shield.engine.SDKApplication;
import com.zennorex.active.shield.engine.utils.FileUtils;

import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * The app's support logs: sets up logging into the log folder, packs that folder into a
 * password-protected zip (the password is this device's UUID) for the support e-mail, and uploads
 * the log files to the S3 bucket the server names.
 */
public class ASLogs {
    private static final String TAG = "ActiveShield";
    private static final String SUPPORT_ZIP = "support_logs.zip";

    private final Context mContext;
    private final String mBucketName;

    public ASLogs(Context context) {
        this(context, null);
    }

    public ASLogs(Context context, String bucketName) {
        mContext = context.getApplicationContext();
        mBucketName = bucketName;
    }

    /**
     * Logs go to the console and to the files in KLogger's log folder.
     */
    public void initializeLog() {
        SDKApplication.getInstance().init(mContext,
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(TAG), TAG,
                SDKApplication.HttpLogLevel.BASIC, KLogger.GetLogFileDirectory(mContext),
                true, true, false, null);
    }

    public File getSupportZipLogFile() {
        return new File(mContext.getFilesDir(), SUPPORT_ZIP);
    }

    /**
     * Replaces the support zip with one holding the log folder, AES-encrypted with the device UUID.
     */
    public void createEncryptedZip() throws ZipException {
        File zip = getSupportZipLogFile();
        if (zip.exists() && !zip.delete()) {
            throw new ZipException("unable to replace " + zip);
        }
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        parameters.setPassword(BetterDevice.GetDeviceUUID(mContext));
        new ZipFile(zip).addFolder(KLogger.GetLogFileDirectory(mContext), parameters);
    }

    /**
     * Uploads every file of the log folder to the bucket, under this device's folder.
     *
     * @param folder the sub-folder the server asked for
     */
    public void upload(String folder) {
        File[] logs = KLogger.GetLogFileDirectory(mContext).listFiles();
        if (mBucketName == null || logs == null) {
            return;
        }
        S3Uploader uploader = new S3Uploader(mContext);
        String remoteFolder = RemoteFolder(mContext, mBucketName, folder);
        File copies = new File(mContext.getCacheDir(), "log_uploads");
        copies.mkdirs();
        for (File log : logs) {
            KLog.d("uploading " + log.getName() + " to " + remoteFolder);
            // the app keeps writing its log while the transfer waits, and S3 takes the length the file had
            // when the transfer began: a copy is sent
            File copy = new File(copies, log.getName());
            try {
                FileInputStream in = new FileInputStream(log);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(copy);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                FileUtils.CopyFile(in, out);
            } catch (IOException e) {
                KLog.e(e);
                continue;
            }
            uploader.upload(remoteFolder, log.getName(), copy);
        }
    }

    /**
     * @return the bucket's folder for this device: bucket/device-uuid[/folder]
     */
    public static String RemoteFolder(Context context, String bucketName, String folder) {
        String remote = bucketName + "/" + BetterDevice.GetDeviceUUID(context);
        return folder == null ? remote : remote + "/" + folder;
    }
}
