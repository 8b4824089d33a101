package com.zennorex.active.shield.engine.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.calveria.log.KLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes a fingerprint for each certificate that signed the running app. It reads the signers
 * from PackageManager, hashes each one's encoded bytes with the JCA "SHA" digest (SHA-1) and
 * returns them as Base64 strings in signer order.
 */
public class APKUtils {
    public static final String AS_PACKAGE_1 = "com.zennorex.active.shield";
    public static final String AS_PACKAGE_2 = "com.zennorex.active.shield.enterprise";
    public static final String AS_PACKAGE_3 = "com.zennorex.active.shield.dns";

    public static String[] GetCurrentSignature(Context ctx){
        PackageInfo packageInfo;
        Signature[] signatures;
        try {
            // API 28 and later expose signers through signingInfo; earlier releases only offer the
            // signatures array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            }
            else
            {
                packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields null rather than an array, so callers must handle
            // null.
            return null;
        }

        String[] signchainStr = new String[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            try {
                // Base64 flag 0 is DEFAULT, which ends the output with a newline, and trim removes
                // it. If the digest is unavailable, that slot stays null while the loop still
                // fills the others.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatures[i].toByteArray());
                signchainStr[i] = Base64.encodeToString(md.digest(), 0).trim();
            } catch (NoSuchAlgorithmException e) {
                KLog.e(e);
            }
        }
        return signchainStr;
    }
}
