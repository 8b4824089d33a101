/*
 * Checks whether Google Play services is available and, if so, fetches the Firebase instance-ID
 * token synchronously.
 */
package com.zennorex.active.shield.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calveria.log.KLog;

public class PlayUtils
{
    public static boolean checkPlayServices(Context context)
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS counts as unavailable, including ones the user could
        // resolve by updating.
        return result == ConnectionResult.SUCCESS;
    }

    public static String GetGCMToken(Context context)
    {
        if (checkPlayServices(context))
        {
            try
            {
                // Tasks.await blocks until the token task finishes, so this must run off the main
                // thread, where await throws.
                return Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
            }
            catch (Exception e)
            {
                KLog.e("unknown error occurred when obtaining GCM token");
            }
        }

        // The empty string covers both missing Play services and a failed token fetch.
        return "";
    }
}
