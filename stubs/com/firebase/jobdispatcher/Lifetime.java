// Stand-in for Firebase JobDispatcher's Lifetime (com.firebase:firebase-jobdispatcher, not served):
// how long a scheduled Job lives. FOREVER survives a reboot (a persisted JobScheduler job).
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
