/*
 * Requests a fixed HTTP URL through a Firebase Performance-instrumented connection and reports
 * whether the response code falls in a set range.
 */
package com.zennorex.active.shield.network;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPRequestHijacking {
    private final static String SAMPLE_URL = "http://url.to.sample/test.html";
    public boolean check() throws MalformedURLException, IOException {
        URL url = new URL(SAMPLE_URL);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        int responseCode;
        try {
            responseCode = conn.getResponseCode();
        } finally {
            // Disconnects even when reading the code throws; the exception still reaches the
            // caller.
            conn.disconnect();
        }

        // Integer division groups codes by 300: 200 gives 0, 302 and 404 give 1, and 600 gives 2.
        // So true is returned only for codes 300 through 599.
        int family = responseCode/300;
        if(family == 1) return true;

        return false;
    }
}
