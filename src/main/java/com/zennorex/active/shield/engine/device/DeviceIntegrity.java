package com.zennorex.active.shield.engine.device;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.zennorex.active.shield.engine.device.root.EngineRootCheck;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.utils.ExecShell;
import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks of the device's integrity and security settings, read through the Android APIs. Whitelists
 * may be null, meaning nothing is whitelisted. This agent's own package is never reported.
 */
public class DeviceIntegrity {
    private static Logger LOGGER = LoggerFactory.getLogger(DeviceIntegrity.class);

    private static final String OPSTR_REQUEST_INSTALL_PACKAGES = "android:request_install_packages";
    private static final String SELINUX_ENFORCE_FILE = "/sys/fs/selinux/enforce";
    private static final String ANDROID_CA_STORE = "AndroidCAStore";
    private static final String USER_CA_ALIAS_PREFIX = "user:";

    /**
     * App stores other than Google Play.
     */
    private static final String[] THIRD_PARTY_STORES = {
            "com.amazon.venezia",
            "cm.aptoide.pt",
            "org.fdroid.fdroid",
            "com.aurora.store",
            "com.apkpure.aegon",
            "com.uptodown",
            "com.huawei.appmarket",
            "com.xiaomi.market",
            "com.xiaomi.mipicks",
            "com.heytap.market",
            "com.oppo.market",
            "com.bbk.appstore",
            "com.tencent.android.qqdownloader",
            "com.baidu.appsearch",
            "com.qihoo.appstore",
            "com.wandoujia.phoenix2",
            "com.mobile.indiapp",
            "com.slideme.sam.manager",
            "com.taptap",
            "com.qooapp.qoohelper"
    };

    private Context mContext;
    private PackageManager mPackageManager;
    private String[] mAppSigningCertificateHashes;

    /**
     * @param appSigningCertificateHashes - SHA-1 hashes of the certificates this app may be signed
     *                                    with; null or empty skips the tamper check.
     */
    public DeviceIntegrity(Context context, String[] appSigningCertificateHashes) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mAppSigningCertificateHashes = appSigningCertificateHashes;
    }

    /**
     * Runs the local root checks and, when they find nothing, SafetyNet (through EngineRootCheck,
     * which keeps its answer for an hour). The second element holds the reasons found.
     */
    public Pair<Boolean, EngineRootCheck> checkDeviceRooted(String safetyNetApiKey, String nonceSeed, int timeoutInSeconds) {
        EngineRootCheck engineRootCheck = new EngineRootCheck(mContext, LOGGER, nonceSeed);
        boolean rooted = engineRootCheck.checkLocally();
        if (!rooted) {
            rooted = engineRootCheck.checkSafetyNetRootIntegrity(safetyNetApiKey, timeoutInSeconds);
        }
        return new Pair<>(rooted, engineRootCheck);
    }

    /**
     * True when none of the certificates this app is signed with is among the expected hashes.
     */
    public boolean isAppTampered() {
        if (mAppSigningCertificateHashes == null || mAppSigningCertificateHashes.length == 0) {
            return false;
        }
        String[] signingHashes = DeviceApps.GetAppCertificate(mPackageManager, mContext.getPackageName());
        if (signingHashes != null) {
            for (String signingHash : signingHashes) {
                if (signingHash != null && isListed(signingHash, mAppSigningCertificateHashes)) {
                    return false;
                }
            }
        }
        KLog.d("signing certificate of the app is not among the expected ones: " + Arrays.toString(signingHashes));
        return true;
    }

    /**
     * Packages allowed to install other apps ("install unknown apps", Android 8.0 and later).
     * System packages are included only when includeSystemApps is set.
     */
    public ArrayList<String> checkInstallationFromUnknownSourcesAllowed(boolean includeSystemApps, String[] whitelist) {
        ArrayList<String> packages = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return packages;
        }
        AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return packages;
        }
        List<PackageInfo> installedPackages = mPackageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : installedPackages) {
            if (isOwnOrWhitelisted(packageInfo.packageName, whitelist) || packageInfo.applicationInfo == null
                    || packageInfo.requestedPermissions == null
                    || !Arrays.asList(packageInfo.requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                continue;
            }
            if (!includeSystemApps && DeviceApps.isSystemPackage(packageInfo)) {
                continue;
            }
            int mode = appOpsManager.checkOpNoThrow(OPSTR_REQUEST_INSTALL_PACKAGES,
                    packageInfo.applicationInfo.uid, packageInfo.packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                packages.add(packageInfo.packageName);
            }
        }
        return packages;
    }

    /**
     * The device-wide "unknown sources" setting. Android 8.0 replaced it with a permission per app
     * (see checkInstallationFromUnknownSourcesAllowed), so from there on this is false.
     */
    @SuppressWarnings("deprecation")
    public boolean isInstallationFromUnknownSourcesAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }
        return Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    /**
     * Reads the SELinux mode from selinuxfs, else from getenforce. Android 5.0 and later require
     * enforcing mode and deny apps both, so when neither can be read the mode is enforcing there.
     */
    public boolean checkIfSeLinuxIsEnforcing() {
        File enforceFile = new File(SELINUX_ENFORCE_FILE);
        if (enforceFile.canRead()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(enforceFile))) {
                String value = reader.readLine();
                if (value != null) {
                    return value.trim().equals("1");
                }
            } catch (IOException e) {
                KLog.d("can't read " + SELINUX_ENFORCE_FILE + ": " + e.getMessage());
            }
        }
        try {
            String mode = ExecShell.ExecuteCommand(new String[]{"getenforce"});
            if (!TextUtils.isEmpty(mode)) {
                return mode.equalsIgnoreCase("Enforcing");
            }
        } catch (IOException e) {
            KLog.d("can't run getenforce: " + e.getMessage());
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Installed app stores other than Google Play.
     */
    public ArrayList<App> checkIfThirdPartyStoresExist(String[] whitelist) {
        ArrayList<App> stores = new ArrayList<>();
        for (String store : THIRD_PARTY_STORES) {
            if (isOwnOrWhitelisted(store, whitelist)) {
                continue;
            }
            App app = DeviceApps.GetInfo(mPackageManager, store);
            if (app != null) {
                stores.add(app);
            }
        }
        return stores;
    }

    /**
     * Apps, neither system nor preloaded, that were not installed by Google Play.
     */
    public ArrayList<App> checkAppsInstalledFromNonGooglePlayStore(String[] whitelist) {
        ArrayList<App> apps = new ArrayList<>();
        for (App app : new DeviceApps(mContext).listSideLoadedNonGooglePlayApps(false)) {
            if (!isOwnOrWhitelisted(app.getPackageName(), whitelist)) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * True when the OS API level is below minApiLevel.
     */
    public boolean checkOutdatedOS(int minApiLevel) {
        return Build.VERSION.SDK_INT < minApiLevel;
    }

    /**
     * Apps holding an active device administrator, other than this agent's own receiver.
     */
    public ArrayList<App> checkDeviceAdministrators(String adminReceiverClass, String[] whitelist) {
        ArrayList<App> administrators = new ArrayList<>();
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager == null) {
            return administrators;
        }
        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if (activeAdmins == null) {
            return administrators;
        }
        ArrayList<String> listed = new ArrayList<>();
        for (ComponentName admin : activeAdmins) {
            String packageName = admin.getPackageName();
            if (admin.getClassName().equals(adminReceiverClass) || isOwnOrWhitelisted(packageName, whitelist)
                    || listed.contains(packageName)) {
                continue;
            }
            App app = DeviceApps.GetInfo(mPackageManager, packageName);
            if (app != null) {
                listed.add(packageName);
                administrators.add(app);
            }
        }
        return administrators;
    }

    /**
     * The device's storage encryption status; it is device-wide, so it is read without the agent's
     * administrator.
     */
    public boolean checkIfDeviceIsEncrypted(String adminReceiverClass) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager == null) {
            return false;
        }
        int status = devicePolicyManager.getStorageEncryptionStatus();
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
    }

    /**
     * Apps with an enabled accessibility service.
     */
    public ArrayList<App> checkAppsWithAccessibilityPermissions(String[] whitelist) {
        ArrayList<App> apps = new ArrayList<>();
        String enabledServices = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabledServices)) {
            return apps;
        }
        ArrayList<String> listed = new ArrayList<>();
        for (String service : enabledServices.split(":")) {
            ComponentName component = ComponentName.unflattenFromString(service);
            if (component == null) {
                continue;
            }
            String packageName = component.getPackageName();
            if (isOwnOrWhitelisted(packageName, whitelist) || listed.contains(packageName)) {
                continue;
            }
            App app = DeviceApps.GetInfo(mPackageManager, packageName);
            if (app != null) {
                listed.add(packageName);
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * True when a screen lock (PIN, pattern or password) is set.
     */
    public boolean checkScreenPasscode() {
        return ScreenPassCodeUtils.doesDeviceHaveSecuritySetup(mContext);
    }

    public boolean checkUSBDebuggingEnabled() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public boolean checkDevSettingsEnabled() {
        ContentResolver contentResolver = mContext.getContentResolver();
        return Settings.Global.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    /**
     * CA certificates the user added to the device's trust store (which can intercept TLS), except
     * those whose SHA-1 fingerprint is whitelisted.
     */
    public ArrayList<X509Certificate> checkFakeSSLCertificates(String[] whitelist) {
        ArrayList<X509Certificate> certificates = new ArrayList<>();
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_CA_STORE);
            keyStore.load(null, null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (!alias.startsWith(USER_CA_ALIAS_PREFIX)) {
                    continue;
                }
                Certificate certificate = keyStore.getCertificate(alias);
                if (!(certificate instanceof X509Certificate)) {
                    continue;
                }
                String fingerprint = byte2HexFormatted(MessageDigest.getInstance("SHA1").digest(certificate.getEncoded()));
                if (whitelist == null || !isListed(fingerprint, whitelist)) {
                    certificates.add((X509Certificate) certificate);
                }
            }
        } catch (Exception e) {
            KLog.e("can't read the user CA certificates: " + e);
        }
        return certificates;
    }

    /**
     * Bytes as upper-case hex pairs joined with ':' (the usual form of a certificate fingerprint).
     */
    public static String byte2HexFormatted(byte[] bytes) {
        StringBuilder formatted = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                formatted.append(':');
            }
            formatted.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return formatted.toString();
    }

    private boolean isOwnOrWhitelisted(String packageName, String[] whitelist) {
        if (packageName.equals(mContext.getPackageName())) {
            return true;
        }
        return whitelist != null && Arrays.asList(whitelist).contains(packageName);
    }

    /**
     * Hashes compare without ':' separators and case.
     */
    private static boolean isListed(String hash, String[] hashes) {
        String normalized = hash.replace(":", "");
        for (String listed : hashes) {
            if (listed != null && listed.replace(":", "").equalsIgnoreCase(normalized)) {
                return true;
            }
        }
        return false;
    }
}
