/*
 * Posts the entered email to the sign-in endpoint on a background thread and treats HTTP 200 as
 * verified. The email and names travel back as nested pairs to the listener on the UI thread.
 * Failure arrives as emailVerified with three nulls.
 */
package com.zennorex.active.shield.activation;

import android.os.AsyncTask;
import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.calveria.log.KLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailAsyncTask extends AsyncTask<String, Void, Pair<String,Pair<String,String>>> {
    private final static String TAG = VerifyEmailAsyncTask.class.getSimpleName();

    private VerifyEmailAsyncTaskListener mVerifyEmailAsyncTaskListener;

    VerifyEmailAsyncTask(VerifyEmailAsyncTaskListener verifyEmailAsyncTaskListener) {
        mVerifyEmailAsyncTaskListener = verifyEmailAsyncTaskListener;
    }

    @Override
    protected Pair<String,Pair<String,String>> doInBackground(String... strings) {
        String requestURL = "https://main.vendor.example/api/v1/workspace/signin";
        KLog.d(requestURL);
        final JSONObject jsonObject = new JSONObject();
        // Expects email, first name and last name in that order; only the email is sent, and the
        // names are passed back on success.
        final String firstName = strings[1];
        final String lastName = strings[2];
        try {
            jsonObject.put("email",strings[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            final BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(requestURL, jsonObject.toString(),BetterURLLoader.JSON,null);
            KLog.d(response.response);
            // The response body is only logged; any status other than 200 counts as failure.
            if(response.responseCode == 200){
                return new Pair<>(strings[0],new Pair<>(firstName,lastName));
            }else{
                return null;
            }

        } catch (IOException | JSONException e ) {
            KLog.e(TAG,"",e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Pair<String,Pair<String,String>> email) {
        if (email != null) {
            // The outer pair holds the email, and the inner pair holds first and last name.
            mVerifyEmailAsyncTaskListener.emailVerified(email.first, email.second.first, email.second.second);
        } else {
            mVerifyEmailAsyncTaskListener.emailVerified(null,null,null);
        }
    }

    interface VerifyEmailAsyncTaskListener {
        void emailVerified(String email,String firstName,String lastName);
    }
}
