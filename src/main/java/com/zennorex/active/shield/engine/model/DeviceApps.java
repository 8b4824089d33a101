/*
 * Reads installed packages through the Context's PackageManager and turns each into an App record,
 * skipping the calling package itself. The listing methods differ in where they start (launcher
 * activities or all installed applications) and in how they filter (system, preloaded, installer).
 * Every one builds its records through GetInfo, then may add an APK SHA-256 via getAPKSHA256, or
 * DEX classes and a manifest via ApkParser. The hash helpers stream the file at the package's
 * sourceDir through a DigestInputStream and hex-encode the digest. Errors for one package are
 * logged, and that package is left out of the result.
 */
package com.zennorex.active.shield.engine.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.SparseArray;

import com.zennorex.active.shield.engine.utils.HashUtils;
import com.jaredrummler.apkparser.ApkParser;
import com.jaredrummler.apkparser.model.DexInfo;
import com.calveria.log.KLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class DeviceApps {

    /**
     * Chunk size for each read while streaming an APK into a digest.
     */
    private static final int BUFFER_SIZE = 2048;

    private PackageManager mPackageManager;
    /**
     * This app's own package name, excluded from every listing below.
     */
    private String thisPackage;

    public DeviceApps(Context context) {
        mPackageManager = context.getPackageManager();
        thisPackage = context.getPackageName();
    }

    /**
     * Maps uid to package name for apps with a launcher activity, using the uid that GetInfo
     * copies from the ApplicationInfo. When several activities of one app, or packages sharing a
     * uid, write the same key, SparseArray keeps the last one put.
     */
    public SparseArray<String> listPackageWithUid() {
        SparseArray<String> deviceApps = new SparseArray<>();

        // ACTION_MAIN plus CATEGORY_LAUNCHER matches the activities shown in the launcher, so apps
        // without such an activity are not listed.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = mPackageManager.queryIntentActivities(i, PackageManager.GET_META_DATA);

        for (int index = 0; index < availableActivities.size(); index++) {
            try {
                if (!(availableActivities.get(index).activityInfo.applicationInfo.packageName.equals(this.thisPackage))) {
                    App app = GetInfo(mPackageManager, availableActivities.get(index).activityInfo.applicationInfo);
                    deviceApps.put(app.getUid(), app.getPackageName());
                }
            } catch (Exception e) {
                KLog.e(e);
            }
        }
        return deviceApps;
    }

    /**
     * Lists installed applications other than this one. FLAG_SYSTEM apps are kept only when
     * getSystemApps is true, while preloaded apps without that flag are always kept. When
     * computeSHA256Hash is true, each APK file is read in full to hash it.
     */
    public ArrayList<App> list(boolean computeSHA256Hash, boolean getSystemApps) {

        final ArrayList<App> packageInfoList = new ArrayList<>();
        final List<ApplicationInfo> listOfPackages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (int index = 0; index < listOfPackages.size(); index++) {
            try {
                if (!listOfPackages.get(index).packageName.equals(this.thisPackage)) {
                    boolean systemApp = isSystemPackage(listOfPackages.get(index));
                    boolean preloaded = isApplicationPreInstalled(listOfPackages.get(index));

                    App current = GetInfo(mPackageManager, listOfPackages.get(index));
                    if (computeSHA256Hash) {
                        current.setSHA256(getAPKSHA256(mPackageManager, current.getPackageName()));
                    }
                    // Setting both flags here can also write false, whereas GetInfo only ever sets
                    // them to true.
                    current.setSystemApp(systemApp);
                    current.setPreloaded(preloaded);

                    if (!systemApp) {
                        packageInfoList.add(current);
                    } else if (getSystemApps) {
                        packageInfoList.add(current);
                    }
                }
            } catch (Exception e) {
                KLog.e(e);
            }
        }
        return packageInfoList;
    }

    /**
     * Lists launcher apps with their system and preloaded flags. For an app that is neither, and
     * whose installer is null or not com.android.vending, the classes of every DEX file in its APK
     * are added. An app with several launcher activities is processed and added once per activity.
     */
    public ArrayList<App> listAppsWithParsedDex() {
        final ArrayList<App> packageInfoList = new ArrayList<>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = mPackageManager.queryIntentActivities(i, PackageManager.GET_META_DATA);

        for (int index = 0; index < availableActivities.size(); index++) {
            try {
                if (!(availableActivities.get(index).activityInfo.applicationInfo.packageName.equals(this.thisPackage))) {
                    App app = GetInfo(mPackageManager, availableActivities.get(index).activityInfo.applicationInfo);
                    boolean preloaded = isApplicationPreInstalled(availableActivities.get(index).activityInfo.applicationInfo);
                    PackageInfo packageInfo = mPackageManager.getPackageInfo(app.getPackageName(), 0);
                    app.setSystemApp(isSystemPackage(packageInfo));
                    app.setPreloaded(preloaded);

                    if (!app.isSystemApp() && !app.isPreloaded()) {
                        if (app.getInstallationSource() == null || !app.getInstallationSource().equals("com.android.vending")) {
                            // The parser is closed in finally so the APK is released even if
                            // reading DEX data throws; that throw still skips adding this app.
                            ApkParser apkParser = ApkParser.create(availableActivities.get(index).activityInfo.applicationInfo);
                            try {
                                for (DexInfo dexInfo : apkParser.getDexInfos()) {
                                    app.addDexClasses(dexInfo.classes);
                                }
                            } finally {
                                apkParser.close();
                            }
                        }
                    }
                    packageInfoList.add(app);
                }
            } catch (Exception e) {
                KLog.e(e);
            }
        }
        return packageInfoList;
    }

    /**
     * Keeps only apps that are neither system nor preloaded and whose installer is null or not
     * com.android.vending. Each carries its APK SHA-256 and, when parseDex is true, its manifest
     * and DEX classes. The package-name GetInfo returns null for a package it cannot find; the
     * next setter call then throws, and the catch skips that package.
     */
    public ArrayList<App> listSideLoadedNonGooglePlayApps(boolean parseDex) {

        final ArrayList<App> sideLoadedPackages = new ArrayList<>();
        final List<ApplicationInfo> listOfPackages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (int index = 0; index < listOfPackages.size(); index++) {
            try {
                if (!listOfPackages.get(index).packageName.equals(this.thisPackage)) {
                    boolean systemApp = isSystemPackage(listOfPackages.get(index));
                    boolean preloaded = isApplicationPreInstalled(listOfPackages.get(index));
                    if (systemApp || preloaded) {
                        continue;
                    }

                    App app = GetInfo(mPackageManager, listOfPackages.get(index).packageName);
                    app.setSystemApp(systemApp);
                    app.setPreloaded(preloaded);
                    app.setSHA256(getAPKSHA256(mPackageManager, app.getPackageName()));

                    // A null installer counts as not com.android.vending, so such apps are kept;
                    // an app from com.android.vending is dropped after its hash was already
                    // computed.
                    if (app.getInstallationSource() == null || app.getInstallationSource() != null && !app.getInstallationSource().equals("com.android.vending")) {

                        if (parseDex) {
                            // Opens the APK by its sourceDir path, whereas listAppsWithParsedDex
                            // hands ApkParser the ApplicationInfo.
                            ApkParser apkParser = ApkParser.create(listOfPackages.get(index).sourceDir);
                            try {
                                app.setAndroidManifest(apkParser.getAndroidManifest());
                                for (DexInfo dexInfo : apkParser.getDexInfos()) {
                                    app.addDexClasses(dexInfo.classes);
                                }
                            } finally {
                                apkParser.close();
                            }
                        }
                        sideLoadedPackages.add(app);
                    }
                }
            } catch (Exception e) {
                KLog.e(e);
            }
        }
        return sideLoadedPackages;
    }


    /**
     * get information about a app id
     */
    public static App GetInfo(PackageManager mPackageManager, ApplicationInfo applicationInfo) {
        // Always returns an App with at least the package name. If a lookup throws
        // NameNotFoundException, it is swallowed: fields set before the throw are kept, and the
        // rest stay at their defaults.
        App appInfo = new App(applicationInfo.packageName);
        try {
            PackageInfo info = mPackageManager.getPackageInfo(applicationInfo.packageName, 0);
            String label = mPackageManager.getApplicationLabel(applicationInfo).toString();
            // String.valueOf turns a null versionName into the text "null" rather than null; the
            // int versionCode 42 becomes "42".
            String versionName = String.valueOf(info.versionName);
            String versionCode = String.valueOf(info.versionCode);
            appInfo.setVersionName(versionName);
            appInfo.setVersionCode(versionCode);
            appInfo.setUid(applicationInfo.uid);
            appInfo.setName(label);
            appInfo.setInstallationSource(mPackageManager.getInstallerPackageName(applicationInfo.packageName));
            appInfo.setOnDeiceBinaryLocation(applicationInfo.sourceDir);
            appInfo.setFirstTimeInstallation(mPackageManager.getPackageInfo(appInfo.getPackageName(),0).firstInstallTime);
            appInfo.setCertificateHash(GetAppCertificate(mPackageManager, applicationInfo.packageName));


            // These checks only ever set the flags to true; a new App starts with both false.
            if (isSystemPackage(mPackageManager.getPackageInfo(appInfo.getPackageName(), 0)))
                appInfo.setSystemApp(true);

            if (isApplicationPreInstalled(applicationInfo))
                appInfo.setPreloaded(true);

        } catch (PackageManager.NameNotFoundException e) {

        }

        return appInfo;
    }

    /**
     * Get information about an app id
     * @return null if the package could not be found
     */
    public static App GetInfo(PackageManager mPackageManager, String packageName) {
        // Stays null unless the application info, package info and label were all fetched, so a
        // package missing at those first lookups gives null, which callers must check.
        App appInfo = null;
        try {
            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
            PackageInfo info = mPackageManager.getPackageInfo(packageName, 0);
            String label = mPackageManager.getApplicationLabel(applicationInfo).toString();
            String versionName = String.valueOf(info.versionName);
            String versionCode = String.valueOf(info.versionCode);
            appInfo = new App(packageName, versionCode);
            appInfo.setName(label);
            appInfo.setVersionCode(versionCode);
            appInfo.setVersionName(versionName);
            appInfo.setUid(applicationInfo.uid);
            appInfo.setInstallationSource(mPackageManager.getInstallerPackageName(packageName));
            appInfo.setOnDeiceBinaryLocation(applicationInfo.sourceDir);
            appInfo.setCertificateHash(GetAppCertificate(mPackageManager, packageName));
            appInfo.setFirstTimeInstallation(info.firstInstallTime);


            if (isSystemPackage(mPackageManager.getPackageInfo(appInfo.getPackageName(), 0)))
                appInfo.setSystemApp(true);

            if (isApplicationPreInstalled(applicationInfo))
                appInfo.setPreloaded(true);

        } catch (PackageManager.NameNotFoundException e) {

        }

        return appInfo;
    }

    /**
     * Reports true when getPackageInfo finds the package; otherwise logs the name and reports
     * false.
     */
    public static boolean IsAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(packageName + " could not be found!");
            return false;
        }
    }

    /**
     * Returns, in signer order, the HashUtils.sha1 value of each signer certificate's encoded
     * form. Returns null when the package is missing or no signature array comes back.
     */
    public static String[] GetAppCertificate(PackageManager pm, String packageName) {
        Signature[] sigs = null;

        if (packageName.equals("com.azure.authenticator")) {
            KLog.d("");
        }

        try {

            // From API 28 the signers come from SigningInfo.getApkContentsSigners; older releases
            // read the signatures field filled by GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo x = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = x.signingInfo;
                sigs = signingInfo.getApkContentsSigners();
            } else {
                PackageInfo x = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                sigs = x.signatures;
            }
            if (sigs == null)
                return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // One slot per signature. A certificate that fails to parse is logged and its slot stays
        // null, so two signers with the second unreadable give a hash followed by null.
        String[] certs = new String[sigs.length];

        for (int index = 0; index < sigs.length; index++) {
            byte[] certificate = sigs[index].toByteArray();
            InputStream input = new ByteArrayInputStream(certificate);
            CertificateFactory cf = null;
            try {
                // A new X509 factory is created for each signature.
                cf = CertificateFactory.getInstance("X509");
                X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(input);
                certs[index] = HashUtils.sha1(x509Certificate.getEncoded());
            } catch (CertificateException e) {
                KLog.e(e);
            }
        }
        return certs;
    }

    /**
     * Computes the SHA 256 hash from an App. The On Device Binary of the App in the android file system
     * is used for this process. E.g /data/app/com.google.android.gms-m5L6PvBJ2JQpVxZcR_E-gg==/base.apk
     */
    public static String getAPKSHA256(PackageManager mPackageManager,
                                      String packageName) {
        // A null path from getApkPath skips hashing and gives null; any failure while reading or
        // digesting is logged and also gives null. On success the result is 64 hex characters.
        String filePath = getApkPath(mPackageManager, packageName);

        if (filePath != null) {
            try {
                InputStream source = new FileInputStream(new File(filePath));
                String digest = getDigestString(source, "SHA-256");
                source.close();
                return digest;
            } catch (Throwable e) {
                KLog.e(e);
            }
        }
        return null;
    }

    /**
     * Computes the MD5Hash from an App. Thee On Device Binary of the App in the android file system
     * is used for this process. E.g /data/app/com.google.android.gms-m5L6PvBJ2JQpVxZcR_E-gg==/base.apk
     */
    public static String getAPKMD5Hash(PackageManager mPackageManager,
                                       String packageName) {
        // Same flow as getAPKSHA256 but with MD5, so a success gives 32 hex characters.
        String filePath = getApkPath(mPackageManager, packageName);

        if (filePath != null) {
            try {
                InputStream source = new FileInputStream(new File(filePath));
                String digest = getDigestString(source, "MD5");
                source.close();
                return digest;
            } catch (Throwable e) {
                KLog.e(e);
            }
        }
        return null;
    }

    /**
     * Computes the SHA1Hash from an App. Thee On Device Binary of the App in the android file system
     * is used for this process. E.g /data/app/com.google.android.gms-m5L6PvBJ2JQpVxZcR_E-gg==/base.apk
     */
    public static String getAPKSha1(PackageManager mPackageManager,
                                    String packageName) {
        // Same flow as getAPKSHA256 but with SHA-1, so a success gives 40 hex characters.
        String filePath = getApkPath(mPackageManager, packageName);

        if (filePath != null) {
            try {
                InputStream source = new FileInputStream(new File(filePath));
                String digest = getDigestString(source, "SHA-1");
                source.close();
                return digest;
            } catch (Throwable e) {
                KLog.e(e);
            }
        }
        return null;
    }

    /**
     * Get the bytecode path for a certain App
     * Wrapper for the sourceDir value return
     * @return null or the path of the bytecode
     */
    public static String getApkPath(PackageManager mPackageManager,
                                    String packageName) {
        // A missing package is logged and gives null, which the hash methods treat as nothing to
        // hash.
        String filePath = null;

        try {
            ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, 0);
            filePath = info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(e);
        }
        return filePath;
    }

    /**
     * Check if an app is a system package
     */
    public static boolean isSystemPackage(Context context, String packageName) {
        // A missing package is logged and reported as not a system package.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return isSystemPackage(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(e);
        }
        return false;
    }

    /**
     * Check if an app is a system package
     */
    public static boolean isSystemPackage(PackageInfo packageInfo) {
        // Only the FLAG_SYSTEM bit counts; any other flag bits do not change the result.
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Check if an app is a system package
     */
    public static boolean isSystemPackage(ApplicationInfo applicationInfo) {
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Check if an app is a pre installed
     */
    private static boolean isApplicationPreInstalled(ApplicationInfo applicationInfo) {
        // Judged from the path prefix alone: /system/app/... counts as preloaded, while
        // /data/app/... or /vendor/... do not.
        return applicationInfo.sourceDir.startsWith("/system/");
    }

    /**
     * Same test as IsAppInstalled but on this instance's manager and without logging;
     * GET_ACTIVITIES only widens the data fetched.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            mPackageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Utils

    private static String getDigestString(InputStream source, String algorithm) throws Throwable {
        return bytesToHexString(getDigest(source, algorithm));
    }

    /**
     * Masks each byte with 0xFF so negative bytes map to 0..255, and pads single-digit values with
     * '0'. For example, the bytes 0x0A and 0xFF give "0aff": lowercase, two characters per byte,
     * and an empty array gives an empty string.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Reading through the DigestInputStream feeds every byte into the digest; the empty loop only
     * drains the stream to its end. The source is closed in finally even when a read throws, and
     * digest() then returns the hash of the whole file.
     */
    private static byte[] getDigest(InputStream source, String algorithm) throws Throwable {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        try {
            DigestInputStream digestInputStream = new DigestInputStream(source, digest);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (digestInputStream.read(buffer) != -1) {
            }
            digestInputStream.close();

        } finally {
            source.close();
        }
        return digest.digest();
    }
}
