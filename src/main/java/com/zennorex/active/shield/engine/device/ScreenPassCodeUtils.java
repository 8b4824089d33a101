/*
 * Reports whether the device has a screen lock configured, choosing the check by Android API
 * level.
 */
package com.zennorex.active.shield.engine.device;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.calveria.log.KLog;

public class ScreenPassCodeUtils {
    /**
     * API 23 and up uses KeyguardManager.isDeviceSecure. API 16 to 22 combines the lock-pattern
     * setting with isKeyguardSecure. Anything older always returns true.
     */
    public static boolean doesDeviceHaveSecuritySetup(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return km.isDeviceSecure();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only happens for Jelly Bean up to before Marshmallow
            return isPatternSet(context) || isPassOrPinSet(context);
        } else {
            // Versions below 4.1 are treated as secured
            return true;
        }
    }

    /**
     * Only a stored value of exactly 1 counts as a pattern. A missing setting is logged and yields
     * false.
     */
    private static boolean isPatternSet(Context context) {
        ContentResolver cr = context.getContentResolver();
        try {
            int lockPatternEnable = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED);
            return lockPatternEnable == 1;
        } catch (Settings.SettingNotFoundException e) {
            KLog.e(e.getMessage());
        }
        return false;
    }

    /**
     * Covers the password and PIN case on API 16 to 22, which the pattern setting alone does not
     * show.
     */
    private static boolean isPassOrPinSet(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }
}
