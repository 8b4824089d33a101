/*
 * Shows the stored event history as a list of title and event pairs. Each time the view is
 * created, a new adapter is built over the fragment's single list, and an Rx pipeline starts. The
 * pipeline reads all events on the io scheduler and builds a title for each one. Back on the main
 * thread it replaces the list contents and notifies the adapter. The subscription is kept so
 * onDestroy can cancel delivery.
 */
package com.zennorex.active.shield;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.ThreatMessage;
import com.zennorex.active.shield.utils.BetterDevice;
import com.calveria.log.KLog;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryFragment extends Fragment {
  
    public static final String TAG = HistoryFragment.class.getSimpleName();
    RecyclerView mRecyclerView;
    /**
     * Overwritten by each createObservable call, so only the latest subscription is held for
     * onDestroy.
     */
    Subscription allEventsSubscription;
    /**
     * The adapter keeps a reference to this object, so it is only ever changed in place.
     */
    ArrayList<Pair<String, ActiveShieldEvent>> list;
    ThreatHistoryAdapter mThreatHistoryAdapter;

    private String osVersion;
    private String deviceUid;

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public HistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance. Each onCreateView hands this same list to a new
        // adapter, and each load replaces its contents.
        list = new ArrayList<>();
        // Both values are captured once here and then read from the background callable for every
        // title.
        osVersion = Build.VERSION.RELEASE;
        deviceUid = BetterDevice.GetDeviceUUID(getActivity().getApplicationContext());
    }

    private void createObservable() {
        // fromCallable runs the lookup once per subscription, emits one list and completes.
        allEventsSubscription = Observable.fromCallable(() -> {
            ArrayList<ActiveShieldEvent> activeShieldEventList = ActiveShieldEventRoutines.GetAllEvents(true);
            ArrayList<Pair<String, ActiveShieldEvent>> tempList = new ArrayList<>();

            for (int i = 0; i < activeShieldEventList.size(); i++) {
                // The event name is passed in both name positions.
                String text = ThreatMessage.GetThreatTitle(getActivity().getApplicationContext(),
                        activeShieldEventList.get(i).getEventType(), activeShieldEventList.get(i).getName(),
                        activeShieldEventList.get(i).getName(), deviceUid, osVersion);
                // Phishing events with extra data get their own title; for example, extra data
                // "a.com" gives "Phishing Site Blocked a.com". Without extra data, the generic
                // title stays.
                if (activeShieldEventList.get(i).getEventType() == EventType.MALICIOUS_IP) {
                    if (activeShieldEventList.get(i).getExtraDataOne() != null)
                        text = "Phishing Site Blocked " + activeShieldEventList.get(i).getExtraDataOne();
                }
                tempList.add(new Pair<String, ActiveShieldEvent>(text, activeShieldEventList.get(i)));
            }
            return tempList;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Pair<String, ActiveShieldEvent>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the list keeps whatever it showed before.
                        KLog.d("error", e);
                    }

                    @Override
                    public void onNext(ArrayList<Pair<String, ActiveShieldEvent>> pairs) {
                        // Cleared and refilled in place, because the adapter holds this exact
                        // list; assigning a new list would leave the adapter showing the old rows.
                        list.clear();
                        list.addAll(pairs);
                        mThreatHistoryAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.threats_history_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mThreatHistoryAdapter = new ThreatHistoryAdapter(getActivity().getApplicationContext(), list);
        mRecyclerView.setAdapter(mThreatHistoryAdapter);

        // Started after the adapter is set, because onNext dereferences mThreatHistoryAdapter.
        createObservable();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending result from reaching onNext once the fragment is
        // destroyed.
        if (allEventsSubscription!=null&&!allEventsSubscription.isUnsubscribed()){
            allEventsSubscription.unsubscribe();
        }
    }
}
