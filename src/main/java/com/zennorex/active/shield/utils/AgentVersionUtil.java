package com.zennorex.active.shield.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennorex.active.shield.BuildConfig;

/**
 * The agent's version, and whether it changed since the version saved last (kept in the private
 * "agent_version" preferences file; none saved counts as changed).
 */
public class AgentVersionUtil {
    private static final String VERSION_PREF = "agent_version";
    private static final String LATEST_VERSION_CODE = "latest_version_code";

    public static String GetAppVersion(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static boolean IsAppUpdated(Context context) {
        return Prefs(context).getInt(LATEST_VERSION_CODE, -1) != BuildConfig.VERSION_CODE;
    }

    public static void SaveLatestAppVersion(Context context) {
        Prefs(context).edit().putInt(LATEST_VERSION_CODE, BuildConfig.VERSION_CODE).apply();
    }

    private static SharedPreferences Prefs(Context context) {
        return context.getSharedPreferences(VERSION_PREF, Context.MODE_PRIVATE);
    }
}
