/*
 * Reports whether the device has a PIN, password or pattern lock. The check depends on the Android
 * version: from 6.0 the keyguard's device-secure query is used, below 4.1 the answer is a fixed
 * true, and in between a pattern setting is read and then the keyguard's secure query.
 */
package com.zennorex.active.shield.utils;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.calveria.log.KLog;

public class ScreenPassCodeUtils {
    /**
     *
     * @param context
     * Checks if the Device have any secure pattern|pin|password setup or not
     * @return
     * if device is secured with either by PIN|Password|Pattern then returns true
     * else false.
     */
    public static boolean doesDeviceHaveSecuritySetup(Context context) {

        // From API 23 the KeyguardManager answers directly, so neither private helper below is
        // reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            boolean patternSet = isPatternSet(context);
            if (patternSet) {
                return patternSet;
            }
            return isPassOrPinSet(context);
        }
    }

    private static boolean isPatternSet(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Only a stored value of exactly 1 counts as a pattern; any other number gives false,
            // and a missing setting throws, is logged and also gives false.
            if (Settings.Secure.getInt(contentResolver, "lock_pattern_autolock") == 1) {
                return true;
            }
            return false;
        } catch (Settings.SettingNotFoundException e) {
            KLog.e(e.getMessage());
            return false;
        }
    }

    private static boolean isPassOrPinSet(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }
}
