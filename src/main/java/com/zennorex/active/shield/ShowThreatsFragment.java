/*
 * Shows stored events in a RecyclerView and relays load progress, risk changes and user actions to
 * the hosting activity. The arguments from newInstance choose the event types, mParam1 and whether
 * the analysis view is shown. onCreate builds one EventsLoader for those types and registers a
 * local "vulnerability" receiver that marks the loader's content as changed. onActivityCreated
 * starts loading through LoaderManager, whose onCreateLoader returns that same EventsLoader, and
 * onLoadFinished copies each result into the list held by the adapter. EventsLoader and
 * ThreatAdapter report back through the interface methods, which forward to mListener, open system
 * settings screens or save feedback.
 */
package com.zennorex.active.shield;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.ActiveShieldRisk;
import com.zennorex.active.shield.report.ViolationService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows list of active shield events.
 */
public class ShowThreatsFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<ActiveShieldEvent>>, EventsLoader.EventRiskListener, ThreatAdapter.ThreatAdapterCallback {

    /**
     * Events loader id.
     */
    private final static int EVENTS_LOADER_ID = 1009;
    public static final String TAG = "ShowThreatsFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_EVENTS = "events";
    private static final String ARG_APP_ANALYSIS_VIEW = "app_analysis";
    private static final String ARG_SHOW_UNINSTALL = "show_uninstall";
    /**
     * Read from the arguments and passed unchanged to ThreatAdapter. Without arguments it stays 0.
     */
    private int mParam1;
    /**
     * The event types the loader is built for. This is null when the fragment has no arguments.
     */
    private int[] mEventTypes;
    /**
     * The hosting activity, set in onAttach and cleared in onDetach. Loader and adapter callbacks
     * use it while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private ThreatAdapter mThreatAdapter;
    /**
     * The one list the adapter is built with in onCreateView. onLoadFinished refills it in place
     * instead of replacing it.
     */
    private ArrayList<ActiveShieldEvent> mEvents;
    private RecyclerView.LayoutManager mLayoutManager;
    private EventsLoader mEventsLoader;
    /**
     * Defaults to true, so a fragment created without arguments shows the analysis view.
     */
    private boolean showAppAnalysisView = true;
    private Handler mHandler;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each "vulnerability" broadcast tells
     * the loader its content changed.
     */
    private BroadcastReceiver vulnerabilityBroadcastReceiver;

    /**
     * Instantiates a new Show threats fragment.
     */
    public ShowThreatsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param events The events.
     * @return A new instance of fragment ShowThreatsFragment.
     */
    static ShowThreatsFragment newInstance(int param1, int[] events, boolean showAppAnalysis) {
        // The values go into the argument bundle, which Android restores when it recreates the
        // fragment through the empty constructor. onCreate reads them back from there.
        ShowThreatsFragment fragment = new ShowThreatsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putIntArray(ARG_EVENTS, events);
        args.putBoolean(ARG_APP_ANALYSIS_VIEW, showAppAnalysis);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set theme color.
     *
     * @param themeColor the theme color
     */
    void setThemeColor(int themeColor) {
        // initLoader reuses a loader that already has this id, or gets mEventsLoader from
        // onCreateLoader, and forceLoad starts a new load. mThreatAdapter is set in onCreateView,
        // so this must only be called after the view exists.
        getLoaderManager().initLoader(EVENTS_LOADER_ID, null, this).forceLoad();
        mThreatAdapter.setRiskColor(themeColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mEventTypes = getArguments().getIntArray(ARG_EVENTS);
            showAppAnalysisView = getArguments().getBoolean(ARG_APP_ANALYSIS_VIEW);
        }

        // Built once per fragment and handed to LoaderManager by onCreateLoader. It calls back
        // into this fragment as its EventRiskListener.
        mEventsLoader = new EventsLoader(getActivity().getApplicationContext(), mEventTypes, this);

        vulnerabilityBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Marks the loader's data as stale so that the events are loaded again.
                mEventsLoader.onContentChanged();
            }
        };
        IntentFilter intentFilter = new IntentFilter("vulnerability");
        // Uses the application context, matching the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(vulnerabilityBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_threat_details, container, false);

        final RecyclerView threatList = (RecyclerView) view.findViewById(R.id.threats_list);

        mLayoutManager = new LinearLayoutManager(getActivity());
        threatList.setLayoutManager(mLayoutManager);
        mEvents = new ArrayList<>();
        mThreatAdapter = new ThreatAdapter(getActivity().getApplicationContext(), this, mEvents, mParam1, showAppAnalysisView);
        // No pending analysis apps at first. setPendingApps fills them in later.
        mThreatAdapter.setAnalysisApps(null);
        threatList.setAdapter(mThreatAdapter);


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader asks for a fresh load each time the activity is created. onCreateLoader
        // gives it the same mEventsLoader instance.
        getLoaderManager().restartLoader(EVENTS_LOADER_ID, null, this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. If it does not, a
            // ClassCastException is thrown that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Loader<ArrayList<ActiveShieldEvent>> onCreateLoader(int id, Bundle args) {
        return mEventsLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ActiveShieldEvent>> loader, ArrayList<ActiveShieldEvent> events) {
        // A null result leaves the previous list on screen, but the listener still gets the
        // current count.
        if (events != null) {
            mEvents.clear();
            mEvents.addAll(events);
            mThreatAdapter.notifyDataSetChanged();
        }

        if (mThreatAdapter.hasAnalysisPendingApps()) {
            mListener.issuesFound(mEvents.size());
        } else {
            mListener.issuesFound(mEvents.size());
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ActiveShieldEvent>> loader) {
        // not used
    }

    @Override
    public void loadingStarted() {
        mListener.loadingStarted();
    }

    @Override
    public void loadingFinished() {
        mListener.loadingFinished();
    }

    @Override
    public void riskChanged(float riskDetected, ActiveShieldRisk activeShieldRisk) {
        mListener.updateRiskUI(riskDetected, activeShieldRisk);
    }

    @Override
    public void setPendingApps(List<App> pendingApps) {
        // Posted through mHandler, which was created in onCreate on the main thread, so the
        // adapter and layout are only changed on that thread.
        mHandler.post(() -> {
            mThreatAdapter.setAnalysisApps(pendingApps);
            mThreatAdapter.notifyDataSetChanged();
            mLayoutManager.requestLayout();
        });
    }

    @Override
    public void showUninstallDialog(String riskyApp) {
        try {
            // Below API 26, an uninstall request goes to the system's uninstaller. From API 26 on,
            // the system app-details screen for the package opens instead.
            if (Build.VERSION.SDK_INT < 26) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + riskyApp));
                // The application context is not an activity, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getApplicationContext().startActivity(intent);
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + riskyApp));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // A device with nothing to handle the intent only logs the error and reports it to
            // Crashlytics. The fragment carries on.
            KLog.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void showWifiSettingsDialog() {
        Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().getApplicationContext().startActivity(intent);

    }

    @Override
    public void openSettings() {
        Intent intentOpenBluetoothSettings = new Intent(Settings.ACTION_SETTINGS);
        // Started for a result with request code 0.
        startActivityForResult(intentOpenBluetoothSettings, 0);
    }

    @Override
    public void openAirplaneMode() {
        startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    @Override
    public void openAboutDevice() {
        startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
    }

    @Override
    public void openDevMod() {
        // Some devices have no developer settings screen, so an ActivityNotFoundException is only
        // logged.
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (ActivityNotFoundException e) {
            KLog.e(e);
        }
    }

    @Override
    public void openSecuritySettings() {
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    @Override
    public void openDeviceAdministratorsSettings() {
        // Opens the same security settings screen as openSecuritySettings.
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    @Override
    public void openUnknownSourceInstallationSettings() {
        // ACTION_MANAGE_UNKNOWN_APP_SOURCES exists from API 26 (O). On older versions this method
        // does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
        }
    }

    @Override
    public void threatSelected(ActiveShieldEvent item) {
        mListener.threatDetails(item);
    }

    @Override
    public void cancelFeedback() {

    }

    @Override
    public void feedbackStarted(int position) {
        // Scrolls the list so that the row being given feedback is visible.
        mLayoutManager.scrollToPosition(position);
    }

    @Override
    public void submitFeedback(String eventGUID, String feedback, int type) {
        // Saves the feedback on the stored event first, then ViolationService sends that event's
        // status at once.
        ActiveShieldEventRoutines.UpdateFeedbackStatus(eventGUID, feedback, type);
        ViolationService.SendViolationStatusForced(getActivity().getApplicationContext(), eventGUID);
        Toast.makeText(getActivity().getApplicationContext(), "Feedback Submitted", Toast.LENGTH_SHORT).show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        /**
         * Threat details.
         *
         * @param event the event
         */
        void threatDetails(ActiveShieldEvent event);

        /**
         * Update risk ui.
         *
         * @param riskDetected      the risk detected
         * @param activeShieldRisk the active shield risk
         */
        void updateRiskUI(float riskDetected, ActiveShieldRisk activeShieldRisk);

        /**
         * Issues found.
         *
         * @param numberOfIssues the number of issues
         */
        void issuesFound(int numberOfIssues);

        /**
         * Loading started.
         */
        void loadingStarted();

        /**
         * Loading finished.
         */
        void loadingFinished();
    }

    /**
     * On destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. It must use the same application context
        // instance of LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(vulnerabilityBroadcastReceiver);
    }
}
