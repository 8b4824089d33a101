/*
 * Decides whether an APK that is about to be installed should be blocked, using a white list,
 * stored threat events, per-threat policy actions and three checks: a signing-key fingerprint
 * compared with a cached one, a cached detection ratio looked up by the file's SHA-256, and a
 * comma-separated package blacklist. The constructor reads the package name, loads stored events
 * and sets the block flags, and the check methods reuse that state. enforceViaKnox combines the
 * three enforce-violation methods and adds the package to, or removes it from, the Knox
 * application blacklist.
 */
package com.zennorex.active.shield.security.app;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.zennorex.active.shield.database.MaliciousAppCache;
import com.zennorex.active.shield.database.RepackagedAppCache;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.jaredrummler.apkparser.ApkParser;
import com.calveria.log.KLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * All state is computed once in the constructor, so the stored-event list and white-list result
 * are a snapshot and are not refreshed for later calls on the same instance.
 */
public class AppInstallationCheck {

    /* variables/objects */
    private Context mContext;
    private String mApkPath;
    private String mPackageName;
    /**
     * Set only by checkRepackaged: a Base64 SHA-1 of the certificate's public key, not of the
     * whole certificate.
     */
    private String mApkSigningCert;
    /**
     * Reopened from mApkPath in checkRepackaged and closed after each read.
     */
    private ApkParser mApkParser;
    private Policy mPolicy;

    /**
     * This flag and the two below are true only when the threat's policy action equals
     * BLOCK_APP_INSTALLATION; a null action leaves them false.
     */
    private boolean blockRepackagedAppInstallationPolicy = false;

    private boolean blockMaliciousAppInstallationPolicy = false;

    private boolean blockBlackListedAppInstallationPolicy = false;

    private boolean whiteListed = false;

    /**
     * Events of five types; isThreatSaved matches the package against either the event's package
     * name or its extra data one.
     */
    private ArrayList<ActiveShieldEvent> dbAppThreats = null;

    /**
     * Any failure to open or parse the APK propagates to the caller, so no instance exists without
     * a package name.
     */
    public AppInstallationCheck(Context context, String apkFilePath) throws Throwable {

        mContext = context;
        mApkPath = apkFilePath;

        // Closed in finally so the file is released even if reading the metadata throws; only the
        // package name is kept.
        mApkParser = ApkParser.create(apkFilePath);
        try {
            mPackageName = mApkParser.getApkMeta().packageName;
        } finally {
            mApkParser.close();
        }

        /* check white list */
        String[] whiteListedApps = Shield.getInstance().getPolicy().getWhiteListedApps();
        if (whiteListedApps != null) {
            for (String whiteListedApp : whiteListedApps) {
                // Case-insensitive, unlike checkBlacklist, which uses exact equals.
                if (whiteListedApp.equalsIgnoreCase(mPackageName)) {
                    whiteListed = true;
                    break;
                }
            }
        }

        // EXCESSIVE_PERMISSION and LEAKY_APP are included, so a package already reported for those
        // is also skipped by every check.
        dbAppThreats = ActiveShieldEventRoutines.GetEventsByType(new EventType[]{EventType.APP_REPACKAGED, EventType.MALWARE,
                EventType.APP_BLACK_LIST, EventType.EXCESSIVE_PERMISSION, EventType.LEAKY_APP});

        mPolicy = Shield.getInstance().getPolicy();
        String repackagedAppEnforcePolicy = mPolicy.getThreatPolicy(EventType.APP_REPACKAGED).action;

        if (repackagedAppEnforcePolicy != null && repackagedAppEnforcePolicy.equals(Threat.Action.BLOCK_APP_INSTALLATION.toString())) {
            blockRepackagedAppInstallationPolicy = true;
        }

        String maliciousAppEnforcePolicy = mPolicy.getThreatPolicy(EventType.MALWARE).action;

        if (maliciousAppEnforcePolicy != null && maliciousAppEnforcePolicy.equals(Threat.Action.BLOCK_APP_INSTALLATION.toString())) {
            blockMaliciousAppInstallationPolicy = true;
        }

        String blackListedAppEnforcePolicy = mPolicy.getThreatPolicy(EventType.APP_BLACK_LIST).action;

        if (blackListedAppEnforcePolicy != null && blackListedAppEnforcePolicy
                .equals(Threat.Action.BLOCK_APP_INSTALLATION.toString())) {
            blockBlackListedAppInstallationPolicy = true;
        }
    }

    /**
     * The cheap flags are tested first; checkBlacklist runs only if the policy action blocks
     * installation, even though it repeats the white-list and stored-event tests itself.
     */
    boolean checkAppBlackListEnforceViolation() {
        return !whiteListed
                && !isThreatSaved()
                && blockBlackListedAppInstallationPolicy
                && checkBlacklist();
    }

    boolean checkRepackagedAppEnforceViolation() {
        return !whiteListed
                && !isThreatSaved()
                && blockRepackagedAppInstallationPolicy
                && checkRepackaged();
    }

    boolean checkMalwareAppEnforceViolation() {
        return !whiteListed
                && !isThreatSaved()
                && blockMaliciousAppInstallationPolicy
                && checkMalware();
    }

    // Adds the package to the Knox blacklist on violation, otherwise removes it.
    public void enforceViaKnox() {
        // If the service is unavailable and edm is null, the method does nothing.
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext.getApplicationContext().
                getSystemService("enterprise_policy");
        if (edm != null) {
            try {
                if (edm.getEnterpriseSdkVer() != null) {
                    ApplicationPolicy appPolicy = edm.getApplicationPolicy();
                    // Short-circuits, so later checks are skipped once one violation is found.
                    if (checkAppBlackListEnforceViolation()
                            || checkRepackagedAppEnforceViolation()
                            || checkMalwareAppEnforceViolation()) {
                        appPolicy.addAppPackageNameToBlackList(mPackageName);
                    } else {
                        // Removing on no violation lifts a block that an earlier run placed on the
                        // same package.
                        appPolicy.removeAppPackageNameFromBlackList(mPackageName);
                    }
                }
            } catch (RuntimeException e) {
                KLog.e("Knox is unavailable", e);
            }
        }
    }

    /**
     * Gated by the policy's enabled flag, not by the block action, so it can report true while
     * nothing is enforced.
     */
    public boolean checkRepackaged() {
        if (!whiteListed
                && !isThreatSaved()
                && Shield.getInstance().getPolicy().getThreatPolicy(EventType.APP_REPACKAGED).enabled) {
            try {
                mApkParser = ApkParser.create(mApkPath);
                byte[] certificateFileData;
                try {
                    certificateFileData = mApkParser.getCertificateMeta().data;
                } finally {
                    mApkParser.close();
                }
                InputStream is = new ByteArrayInputStream(certificateFileData);
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    // Base64 flag 0 is DEFAULT, which inserts line breaks; stripping them gives a
                    // single-line value to compare with the cache.
                    mApkSigningCert = Base64.encodeToString(md.digest(
                            cert.getPublicKey().getEncoded()), 0).replace("\n", "");
                } catch (CertificateException | NoSuchAlgorithmException e) {
                    KLog.e(e);
                    return false;
                }
                String[] signCertPN = RepackagedAppCache.GetCertificate(mPackageName);
                // Only the first cached entry is compared; a package with no cached certificate is
                // not treated as repackaged.
                if (signCertPN != null && signCertPN.length > 0 && !signCertPN[0].equals(mApkSigningCert)) {
                    return true;
                }
            } catch (IOException | javax.security.cert.CertificateException e) {
                KLog.e(e);
            }
        }
        return false;
    }

    public boolean checkMalware() {
        if (!whiteListed
                && !isThreatSaved()
                && Shield.getInstance().getPolicy().getThreatPolicy(EventType.MALWARE).enabled) {
            try {
                // The file stream is closed by getDigest's finally block.
                String fileSHA256 = getDigestString(new FileInputStream(new File(mApkPath)), "SHA-256");
                Pair vtDetection = MaliciousAppCache.GetVTResult(mPackageName, fileSHA256);
                if (vtDetection != null) {
                    // The cast makes the division floating point, e.g. 3 detections of 60 gives
                    // 3/60*100 = 5.0; with a zero total, positive detections give Infinity and 0/0
                    // gives NaN, which fails the test below.
                    float detectPercentage = (float) ((int[]) vtDetection.first)[0] / ((int[]) vtDetection.first)[1] * 100;
                    // The threshold is inclusive: 5.0 passes a policy value of 5.
                    if (detectPercentage >= mPolicy.getMaliciousApp().avprecentagedetection) {
                        return true;
                    }
                }
            } catch (Throwable e) {
                KLog.e(e);
            }
        }
        return false;
    }

    public boolean checkBlacklist() {
        if (!whiteListed
                && !isThreatSaved()
                && Shield.getInstance().getPolicy().getThreatPolicy(EventType.APP_BLACK_LIST).enabled) {
            String blackListedAppsString = Shield.getInstance().getPolicy().getAppBlacklist().blackListedPackages;
            if (blackListedAppsString != null) {
                // Matching is exact and case-sensitive, and entries are not trimmed, so "a, b"
                // does not match package "b".
                String blackListedApps[] = blackListedAppsString.split(",");
                for (String blackListedApp : blackListedApps) {
                    if (!blackListedApp.endsWith(",")) {
                        if (blackListedApp.equals(mPackageName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isWhiteListed() {
        return whiteListed;
    }

    String getPackageName() {
        return mPackageName;
    }

    // True if a threat event for this package is already stored.
    private boolean isThreatSaved(){
        boolean isThreat=false;
        // Linear scan, repeated each time a check method runs.
        for(int i=0; i<dbAppThreats.size(); i++) {
            if(mPackageName.equals(dbAppThreats.get(i).getPackageName())){
                isThreat=true;
                break;
            }
            else if(mPackageName.equals(dbAppThreats.get(i).getExtraDataOne())) {
                isThreat = true;
                break;
            }
        }
        return isThreat;
    }

    private static String getDigestString(InputStream is, String digestType) throws Throwable {
        return bytesToHexString(getDigest(is, digestType));
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF avoids sign extension, e.g. byte -1 becomes "ff" rather than
            // "ffffffff"; a single digit such as "a" is padded to "0a", so SHA-256 yields 64
            // characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Reading through DigestInputStream updates the digest as a side effect, so the empty loop
     * body is enough to hash the whole stream in 2048-byte chunks.
     */
    private static byte[] getDigest(InputStream is, String digestType) throws Throwable {
        MessageDigest digest = MessageDigest.getInstance(digestType);
        try {
            DigestInputStream dis = new DigestInputStream(is, digest);
            byte[] buffer = new byte[2048];
            //noinspection StatementWithEmptyBody
            while (dis.read(buffer) != -1) {
            }
            dis.close();
            return digest.digest();
        } finally {
            // Runs even if reading throws, so the source stream is always closed.
            is.close();
        }
    }
}
