package com.zennorex.active.shield.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Installed-app list export and the Play services check.
 */
public class AppUtilities {
    /**
     * Writes one CSV line per installed package: package name, version name, version code and
     * installer, after a header line.
     *
     * @return true when the list was written
     */
    public static boolean SaveAppListToFile(Context context, File file) throws IOException {
        PackageManager packageManager = context.getPackageManager();
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write("package_name,version_name,version_code,installer\n");
            for (PackageInfo info : packageManager.getInstalledPackages(0)) {
                String installer = packageManager.getInstallerPackageName(info.packageName);
                writer.write(info.packageName + "," + (info.versionName == null ? "" : info.versionName) + ","
                        + info.versionCode + "," + (installer == null ? "" : installer) + "\n");
            }
        }
        return true;
    }

    public static boolean isGooglePlayServicesPresent(Context context) {
        return PlayUtils.checkPlayServices(context);
    }
}
