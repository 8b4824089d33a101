/*
 * Saves and reads a single Knox activation flag in the private "knox.pref" preferences file; reads
 * return false until a value has been saved.
 */
package com.zennorex.active.shield.knox;

import android.content.Context;
import android.content.SharedPreferences;

public class KnoxSettings {
    private static final String KNOX_PREF_FILE = "knox.pref";
    private static final String KNOX_ACTIVATION_KEY = "activate";

    public static void SaveKnoxActivationStatus(Context context, boolean status) {
        SharedPreferences settings = context.getSharedPreferences(KNOX_PREF_FILE, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KNOX_ACTIVATION_KEY, status);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate IsKnoxActivated already sees the new value.
        editor.apply();
    }

    public static boolean IsKnoxActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(KNOX_PREF_FILE, 0);
        return settings.getBoolean(KNOX_ACTIVATION_KEY, false);
    }
}
