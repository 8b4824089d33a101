// Stand-in for Firebase JobDispatcher's Constraint (com.firebase:firebase-jobdispatcher, not served):
// the run conditions a Job can ask for, mapped onto JobScheduler by GooglePlayDriver.
package com.firebase.jobdispatcher;

public final class Constraint {
    /** Run only while some network is connected. */
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
