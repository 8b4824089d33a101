/*
 * Fetches a number from the "workspace/timestamp" path under a base URL and returns it as a long,
 * with -1 standing for every failure.
 */
package com.zennorex.active.shield.utils;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.calveria.log.KLog;

import java.io.IOException;

public class Timestamp {
    public static long GetTime(String baseUrl) {
        long response = -1;

        try {
            // The path is appended with no separator, so baseUrl must already end in one.
            BetterURLLoader.BetterURLLoaderResponse load =
                    BetterURLLoader.Load(baseUrl + "workspace/timestamp",
                            null);

            if (load.response == null || load.responseCode != 200) {
                return -1;
            }

            try {
                 response = Long.valueOf(load.response);

            } catch (NumberFormatException error) {

            }
        }
        catch (IOException e) {
            KLog.e(e);
        }

        return response;
    }
}
