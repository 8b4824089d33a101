package com.zennorex.active.shield.engine.device.root;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;

import org.slf4j.Logger;

/**
 * {@link EngineRootCheck} runs check on device
 * When we call the constructor for {@link EngineRootCheck}, we are initializing
 * {@link RootCheck}, which initializes RootBeer
 *
 * @see RootCheck
 */

public class EngineRootCheck {
    //region private constants
    private static final long SAFETY_CHECK_INTERVAL = 60 * 60 * 1000; // 1 hr
    private static final String ROOT_CHECK_PREF = "device_in_pref";
    private static final String PROFILE_MISMATCH = "profile_mismatch";
    private static final String BASIC_INTEGRITY_CHECK = "basic_integrity";
    private static final String SAFETY_NET_LAST_FETCHED = "safety_net_last_fetched";
    //endregion

    private RootCheck mRootCheck;

    private String safetyNetReason;

    private ArrayList<String> mReasonLocal;

    private SharedPreferences mRootCheckPref;

    public EngineRootCheck(final Context context,
                           final Logger logger,
                           final String nonceSeed) {
        mRootCheck = new RootCheck(context,
                logger,
                nonceSeed);
        mRootCheckPref = context.getSharedPreferences(ROOT_CHECK_PREF,
                Context.MODE_PRIVATE);
    }

    public boolean checkLocally() {

        boolean status = mRootCheck.localCheck();
        mReasonLocal = mRootCheck.getLocalCheckReason();

        return status;
    }

    public ArrayList<String> getReasonLocal() {
        return mReasonLocal;
    }

    public String getSafetyNetReason() {
        return safetyNetReason;
    }

    public boolean isSuccessful() {
        return mRootCheck.isSuccessInObtainingResultFromSafetyNet();
    }

    /**
     * this method first checks if we have last fetched details for root/SN check and
     * it is not older than {@value SAFETY_CHECK_INTERVAL} ms, we should get details from
     * {@link android.content.SharedPreferences}
     * else, we should trigger rootSafetyNet check and store that data to {@link android.content.SharedPreferences}
     *
     * @param apiKey             Google safety API Key needed to query safety net
     * @param safetyNetCheckTime Time provided to obtain the answer
     */
    public synchronized boolean checkSafetyNetRootIntegrity(final String apiKey, final int safetyNetCheckTime) {
        if (apiKey != null) {
            long diff = getLastFetchedTimestampForSafetyNet();

            if (diff != -1 && System.currentTimeMillis() - diff < SAFETY_CHECK_INTERVAL) {
                //obtain the details for the time frame
                Pair<Boolean, Boolean> result = getCachedSafetyNetResults();
                return !result.second;
            } else {
                Pair<Boolean, Boolean> result = mRootCheck.safetyNetCheck(apiKey, safetyNetCheckTime);
                safetyNetReason = mRootCheck.getSafetyNetReason();
                if (mRootCheck.isSuccessInObtainingResultFromSafetyNet()) {
                    cacheSafetyNetResults(result.first, result.second);
                    return !result.second;
                }
            }
        }

        return false;
    }

    private Pair<Boolean, Boolean> getCachedSafetyNetResults() {
        // first : basic_integrity
        // second : profile_mismatch
        return new Pair<>(mRootCheckPref.getBoolean(BASIC_INTEGRITY_CHECK, false),
                mRootCheckPref.getBoolean(PROFILE_MISMATCH, false));
    }

    private void cacheSafetyNetResults(boolean basicIntegrity, boolean profileMismatch) {
        SharedPreferences.Editor editor = mRootCheckPref.edit();
        editor.putBoolean(BASIC_INTEGRITY_CHECK, basicIntegrity);
        editor.putBoolean(PROFILE_MISMATCH, profileMismatch);
        editor.putLong(SAFETY_NET_LAST_FETCHED, System.currentTimeMillis());
        editor.apply();
    }

    private long getLastFetchedTimestampForSafetyNet() {
        return mRootCheckPref.getLong(SAFETY_NET_LAST_FETCHED, -1);
    }

}
