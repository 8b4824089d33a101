// Stand-in for the vendor's com.tab.ui.check.RootBeer (not served): hands on to the served open-source
// com.scottyab:rootbeer-lib, runs each of its checks and keeps the names of those that fired as reasons.
package com.tab.ui.check;

import android.content.Context;

import org.slf4j.Logger;

import java.util.ArrayList;

public class RootBeer {
    private final com.scottyab.rootbeer.RootBeer rootBeer;
    private final Logger logger;
    private final ArrayList<String> reasons = new ArrayList<>();

    public RootBeer(Context context, Logger logger) {
        this.rootBeer = new com.scottyab.rootbeer.RootBeer(context);
        this.logger = logger;
    }

    /** Runs every check (none is skipped once one fires) and returns whether any fired. */
    public boolean isRooted() {
        synchronized (reasons) {
            reasons.clear();
            check("root management apps installed", rootBeer.detectRootManagementApps());
            check("potentially dangerous apps installed", rootBeer.detectPotentiallyDangerousApps());
            check("su binary found", rootBeer.checkForBinary("su"));
            check("dangerous system properties", rootBeer.checkForDangerousProps());
            check("system paths mounted read-write", rootBeer.checkForRWPaths());
            check("build signed with test keys", rootBeer.detectTestKeys());
            check("su command runs", rootBeer.checkSuExists());
            check("native check found su", rootBeer.checkForRootNative());
            check("magisk binary found", rootBeer.checkForMagiskBinary());
            return !reasons.isEmpty();
        }
    }

    private void check(String reason, boolean fired) {
        if (logger != null) {
            logger.debug("root check '{}': {}", reason, fired);
        }
        if (fired) {
            reasons.add(reason);
        }
    }

    /** The checks that fired in the last isRooted() call. */
    public ArrayList<String> getReason() {
        synchronized (reasons) {
            return new ArrayList<>(reasons);
        }
    }
}
