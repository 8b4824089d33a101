/*
 * Posts a device heartbeat as JSON to the server and reports whether the server confirmed it. The
 * Type enum supplies the lowercase text that callers put in the heartbeat's "type" field.
 */
package com.zennorex.active.shield.report;

import android.util.Pair;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.calveria.log.KLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatReport
{
    private String mRootAddress;

    public HeartBeatReport(String address)
    {
        mRootAddress = address;
    }

    public boolean report(String heartBeatAsJsonString, ArrayList<Pair<String, String>> extra) throws IOException, JSONException {
        boolean sentStatus = false;

        // The path is appended directly to the root address, so the root supplies any trailing
        // separator.
        String url = mRootAddress + "workspace/heartbeat";

        BetterURLLoader.BetterURLLoaderResponse response = BetterURLLoader.PostData(url, heartBeatAsJsonString, BetterURLLoader.JSON, extra);

        String responseStr = response.response;
        // Success needs a non-null body, HTTP 200 and a "status" of "saved" in any letter case. A
        // body without "status" makes getString throw a JSONException, which reaches the caller.
        if (responseStr != null && response.responseCode == HttpURLConnection.HTTP_OK)
        {
            JSONObject jsonObject = new JSONObject(response.response);
            if (jsonObject.getString("status").equalsIgnoreCase("saved"))
            {
                sentStatus = true;
            }
            else
            {
                KLog.e("can't send hear beat");
            }
        }
        else
        {
            KLog.e("unable to send heart beat successfully");
        }
        return sentStatus;
    }

    public enum Type
    {
        ACTIVE_SHIELD("activeshield"),WORKSPACE("workspace");

        private final String text;

        Type(String text)
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            // Returns the wire text rather than the constant name; for example, ACTIVE_SHIELD
            // gives "activeshield".
            return text;
        }
    }
}
