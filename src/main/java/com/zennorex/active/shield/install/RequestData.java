/*
 * Builds a request URL from a stored address pattern and a device uuid, loads it through
 * BetterURLLoader and logs any response body.
 */
package com.zennorex.active.shield.install;

import android.net.Uri;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.engine.exception.BetterLoaderException;
import com.calveria.log.KLog;

import java.io.IOException;

public class RequestData {

    private String mServerAddress;
    private String mUuid;

    public RequestData(String url, String uuId) {
        mServerAddress = url;
        mUuid = uuId;
    }

    public void request() throws IOException, BetterLoaderException {
        // mServerAddress is a format pattern whose placeholder receives the URL-encoded uuid, so a
        // uuid "a b" is inserted as "a%20b".
        BetterURLLoader.BetterURLLoaderResponse output = BetterURLLoader.Load(String.format(mServerAddress, Uri.encode(mUuid)), null);
        if (output != null && output.response != null) {
            KLog.d(output.response);
        }
    }
}
