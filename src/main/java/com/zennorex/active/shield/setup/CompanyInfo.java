package com.zennorex.active.shield.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * The company settings this install keeps in the private "company_info" preferences file: the
 * company server's API base and the user it was activated with (none until activation), how it was activated,
 * the DNS server, the threat scan parameters and the last known location.
 */
public class CompanyInfo {
    private static final String COMPANY_PREF = "company_info";
    private static final String SERVER_ADDRESS = "company_server_address";
    private static final String USER_ID = "user_id";
    private static final String API_PATH = "/api/v2/";
    private static final String ON_PREMISE = "on_premise";
    private static final String VIA_MDM = "activated_via_mdm";
    private static final String IS_IOS = "is_ios";
    private static final String CERTIFICATE_UUID = "certificate_uuid";
    private static final String DNS_SERVER = "dns_server";
    private static final String FORCE_CHECK = "scan_force_check";
    private static final String SCAN_PERIOD = "scan_period";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private static SharedPreferences Prefs(Context context) {
        return context.getSharedPreferences(COMPANY_PREF, Context.MODE_PRIVATE);
    }

    public static String getCompanyServerAddress(Context context) {
        return Prefs(context).getString(SERVER_ADDRESS, null);
    }

    public static String getUserID(Context context) {
        return Prefs(context).getString(USER_ID, null);
    }

    /**
     * @param server the company server's root address; its API base ("/api/v2/" below it) is
     *               what getCompanyServerAddress gives
     */
    public static void SetCompanyServerAddress(Context context, String server, String user) {
        String root = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        Prefs(context).edit().putString(SERVER_ADDRESS, root + API_PATH).putString(USER_ID, user).apply();
    }

    /**
     * Whether the company server is the company's own, which the device registers with (the only
     * kind activation and RegistrationManager know: true unless stored otherwise).
     */
    public static boolean isOnPremise(Context context) {
        return Prefs(context).getBoolean(ON_PREMISE, true);
    }

    public static boolean ISActivatedViaMDM(Context context) {
        return Prefs(context).getBoolean(VIA_MDM, false);
    }

    public static void SetMDMActivation(Context context, boolean viaMdm, boolean isIos, String certificateUuid) {
        Prefs(context).edit().putBoolean(VIA_MDM, viaMdm).putBoolean(IS_IOS, isIos)
                .putString(CERTIFICATE_UUID, certificateUuid).apply();
    }

    /**
     * @return the udid the device was registered under at an activation that named one (an MDM's or
     * a deep link's), or null
     */
    public static String GetCertificateUUID(Context context) {
        return Prefs(context).getString(CERTIFICATE_UUID, null);
    }

    public static void SetDNSServer(Context context, String url) {
        Prefs(context).edit().putString(DNS_SERVER, url).apply();
    }

    /**
     * @param seconds the scan period in seconds
     */
    public static void SetThreatScanParameters(Context context, boolean forceCheck, long seconds) {
        Prefs(context).edit().putBoolean(FORCE_CHECK, forceCheck).putLong(SCAN_PERIOD, seconds).apply();
    }

    /**
     * @return whether to force a check, and the scan period in seconds (an hour until set)
     */
    public static Pair<Boolean, Long> GetThreatScanParameters(Context context) {
        SharedPreferences prefs = Prefs(context);
        return new Pair<>(prefs.getBoolean(FORCE_CHECK, false), prefs.getLong(SCAN_PERIOD, 3600L));
    }

    public static void SetLastKnownLocation(Context context, double latitude, double longitude) {
        Prefs(context).edit().putLong(LATITUDE, Double.doubleToRawLongBits(latitude))
                .putLong(LONGITUDE, Double.doubleToRawLongBits(longitude)).apply();
    }

    /**
     * @return latitude and longitude, or null when no location was stored
     */
    public static Pair<Double, Double> GetLastKnownLocation(Context context) {
        SharedPreferences prefs = Prefs(context);
        if (!prefs.contains(LATITUDE)) {
            return null;
        }
        return new Pair<>(Double.longBitsToDouble(prefs.getLong(LATITUDE, 0)),
                Double.longBitsToDouble(prefs.getLong(LONGITUDE, 0)));
    }
}
