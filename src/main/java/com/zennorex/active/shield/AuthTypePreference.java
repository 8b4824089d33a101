/*
 * Persists login state in the private "active_shield_auth_pref" preferences. It stores the auth
 * type together with the email it was set with, plus a separate guest flag. Each getter reopens
 * the preferences and falls back to a default when nothing has been stored.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthTypePreference {
    private final static String AUTH_PREF = "active_shield_auth_pref";
    private final static String AUTH_TYPE_PREF_KEY = "auth_type";
    private final static String AUTH_EMAIL_PREF_KEY = "auth_email";
    private final static String AUTH_GUEST_KEY = "auth_guest";

    /**
     * The value that gets stored is the constant's name, for example "AUTHENTICATED", not the
     * string held in mAuthType, because toString is not overridden.
     */
    public enum AuthType {
        AUTHENTICATED("authenticated"),
        UNAUTHENTICATED("un_authenticated");

        private String mAuthType;

        AuthType(String authType) {
            mAuthType = authType;
        }

        public String getAuthType() {
            return mAuthType;
        }
    }

    public static void setAuthType(Context context, AuthType at, String email) {
        SharedPreferences preferences = context.getSharedPreferences(AUTH_PREF, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // toString yields the enum constant name, which getAuthType turns back into the constant
        // with valueOf.
        editor.putString(AUTH_TYPE_PREF_KEY, at.toString());
        editor.putString(AUTH_EMAIL_PREF_KEY, email);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    public static AuthType getAuthType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AUTH_PREF, Context
                .MODE_PRIVATE);
        // Defaults to UNAUTHENTICATED when nothing was saved; a stored string that is not a
        // constant name makes valueOf throw IllegalArgumentException.
        String authTypeString = preferences.getString(AUTH_TYPE_PREF_KEY, AuthType
                .UNAUTHENTICATED.toString());
        return AuthType.valueOf(authTypeString);
    }

    public static String getAuthEmail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AUTH_PREF, Context
                .MODE_PRIVATE);
        // Null when setAuthType has never run.
        return preferences.getString(AUTH_EMAIL_PREF_KEY, null);
    }

    public static void setGuest(Context context, boolean guest) {
        SharedPreferences preferences = context.getSharedPreferences(AUTH_PREF, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AUTH_GUEST_KEY, guest);
        editor.apply();
    }

    public static boolean isGuest(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AUTH_PREF, Context
                .MODE_PRIVATE);
        // False until setGuest is called.
        return preferences.getBoolean(AUTH_GUEST_KEY, false);
    }
}
