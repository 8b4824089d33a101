package com.zennorex.active.shield;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.ActiveShieldRisk;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.model.TrustScore;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loader which does the following
 * i) loads active shield events
 * ii) calculates overall risk
 * iii) reports the risk to the listener
 */

public class EventsLoader extends AsyncTaskLoader<ArrayList<ActiveShieldEvent>> {

    private Context mContext;
    private EventType[] mEventTypes;
    private ArrayList<ActiveShieldEvent> mData;
    /**
     * -1 means no score yet, so the first load reports a risk change unless the computed score is
     * itself -1.
     */
    private float mRiskScore = -1;
    private EventRiskListener mEventRiskListener;

    /**
     * Each entry of eventTypes is an EventType ordinal and must lie in 0..values().length-1, or
     * the constructor throws ArrayIndexOutOfBoundsException. An empty array gives an empty filter.
     */
    EventsLoader(final Context context, int[] eventTypes,
                 EventRiskListener eventRiskListener) {
        super(context);

        mContext = context;
        mEventRiskListener = eventRiskListener;
        mData = new ArrayList<>();
        this.mEventTypes = new EventType[eventTypes.length];
        // event type is passed as an integer. Get it back
        for (int i1 = 0; i1 < eventTypes.length; i1++) {
            // The mapping depends on the declaration order of EventType, so reordering the enum
            // changes which types get loaded.
            mEventTypes[i1] = EventType.values()[eventTypes[i1]];
        }

    }

    private void calculateOverallRisk() {
        TrustScore trustScore = new TrustScore(mContext);
        // The score covers all stored events, not only the types this loader filters on.
        mRiskScore = trustScore.score(ActiveShieldEventRoutines.GetAllEvents(false));
      
    }

    @Override
    public ArrayList<ActiveShieldEvent> loadInBackground() {
        mEventRiskListener.loadingStarted();
        // The previous list, which deliverResult passed on, is left untouched. The fresh local
        // list below is the one this load fills.
        ArrayList<ActiveShieldEvent> data = new ArrayList<>();
        ArrayList<ActiveShieldEvent> activeShieldEvents = ActiveShieldEventRoutines.GetEventsByType(mEventTypes);
        Policy policy = Shield.getInstance().getPolicy();
        for (int i = 0; i < activeShieldEvents.size(); i++) {
            // Events whose policy action is SILENT are left out of the displayed list. The action
            // is held as a string, so it is compared with the enum's toString().
            Threat threat = policy.getThreatPolicy(activeShieldEvents.get(i).getEventType());
            if (threat != null && !threat.action.equals(Threat.Action.SILENT.toString()))
                data.add(activeShieldEvents.get(i));
        }
        Collections.sort(data, (o1, o2) -> Shield.getInstance().getPolicy()
                .getThreatPolicy(o1.getEventType()).severity
                .compareTo(Shield.getInstance().getPolicy()
                        .getThreatPolicy(o2.getEventType()).severity));

        // The previous score is kept so that riskChanged fires only when the score differs. The
        // floats are compared exactly.
        float currentRisk = mRiskScore;
        calculateOverallRisk();
        if (mRiskScore != currentRisk && mEventRiskListener != null) {
            // The risk summary is built from the unfiltered events, so SILENT ones are included.
            ActiveShieldRisk activeShieldRisk = TrustScore.getActiveShieldRisk(activeShieldEvents);
            mEventRiskListener.riskChanged(mRiskScore, activeShieldRisk);
        }

        ArrayList<App> pendingApps = new ArrayList<>();
        if(mEventRiskListener!=null){
            if (pendingApps.size() == 0 ) {
                mEventRiskListener.setPendingApps(null);
            } else {
                mEventRiskListener.setPendingApps(pendingApps);
            }

        }
        // Collections.sort is stable. The final order is the natural order of ActiveShieldEvent,
        // with the severity order above surviving only among events that compare equal.
        Collections.sort(data);

        return data;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ArrayList<ActiveShieldEvent> data) {
        if (isReset()) {
          
            if (data != null) {
                onReleaseResources(data);
            }
        }

        // The delivered list becomes the cached result. When data is mData itself (a
        // redelivery), nothing changes.
        if (data != null) {
            mData = data;
        }

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
            mEventRiskListener.loadingFinished();
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
      
        // A cached result is shown at once, then refreshed if content changed. An empty result
        // triggers a new load on every start.
        if (!mData.isEmpty()) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mData);
        }

        if (takeContentChanged() || mData.isEmpty()) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(ArrayList<ActiveShieldEvent> data) {
        super.onCanceled(data);

      
        onReleaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

      
        // At this point we can release the resources associated with the data
        // if needed.
        if (mData != null) {
            onReleaseResources(mData);
            // Clearing here makes the next onStartLoading see an empty list and force a fresh
            // load.
            mData.clear();
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void onReleaseResources(ArrayList<ActiveShieldEvent> data) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }

   
    /**
     * loadingStarted, riskChanged and setPendingApps are called from loadInBackground on the
     * worker thread. loadingFinished is called from deliverResult on the UI thread.
     */
    interface EventRiskListener {
        void loadingStarted();

        void loadingFinished();

        void setPendingApps(List<App> pendingApps);

        void riskChanged(float overAllRisk, ActiveShieldRisk activeShieldRisk);
    }

    public class Info {
        public ActiveShieldEvent activeShieldEvent;
        public String severity;

    }

}
