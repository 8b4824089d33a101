package com.zennorex.active.shield;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.model.WiFi;
import com.zennorex.active.shield.system.NearByWiFiLoader;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NearByWiFiDialogFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NearByWiFiDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NearByWiFiDialogFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<WiFi>>,
        WiFiListAdapter.Listener, NearByWiFiLoader.NearByWiFiLoaderListener {
    public static final String TAG = NearByWiFiDialogFragment.class.getSimpleName();
    /**
     * Must be unique among loaders in the activity's LoaderManager.
     */
    private static final int WIFI_LOADER_ID = 10014;
    /**
     * Milliseconds, so the list reloads every 10 seconds.
     */
    private static final int RELOAD_INTERVAL = 10000;
    /**
     * The first load registers the loader through restartLoader, which replaces a loader retained
     * from an earlier instance, and later loads call forceLoad on the same instance.
     */
    private boolean initialLoad = true;
    Handler mHandler;
    protected RecyclerView wifiList;
    ArrayList<WiFi> nearByWiFiList;
    NearByWiFiLoader nearByWiFiLoader;
    WiFiListAdapter wiFiAdapter;
    Runnable reloadWiFiList;
    OnFragmentInteractionListener mListener;

    public NearByWiFiDialogFragment() {

    }


    public static NearByWiFiDialogFragment newInstance() {
        NearByWiFiDialogFragment fragment = new NearByWiFiDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        nearByWiFiList = new ArrayList<>();
        // Created once and returned from onCreateLoader, so forceLoad acts on the instance the
        // LoaderManager manages.
        nearByWiFiLoader = new NearByWiFiLoader(getActivity().getApplicationContext(), this);
    }


    /**
     * Only creates the runnable. Nothing runs until onResume posts it.
     */
    public void scheduleLoad() {
        reloadWiFiList = new Runnable() {
            @Override
            public void run() {
                loadInformation();
                // Each run reposts itself, so reloads continue every RELOAD_INTERVAL until
                // removeCallbacks is called.
                mHandler.postDelayed(reloadWiFiList, RELOAD_INTERVAL);
            }
        };
    }

    private void loadInformation() {
        if (initialLoad) {
            LoaderManager loaderManager = getActivity().getLoaderManager();
            // restartLoader replaces any loader with this id left in the activity's manager, so
            // onCreateLoader is called and registers this fragment's instance.
            loaderManager.restartLoader(WIFI_LOADER_ID, null, this);
            initialLoad = false;
        } else {
            nearByWiFiLoader.forceLoad();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wifi_list_layout, container, false);
        wifiList = (RecyclerView) view.findViewById(R.id.wifi_list_1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        wifiList.setLayoutManager(linearLayoutManager);
        wiFiAdapter = new WiFiListAdapter(getActivity(), this);
        wifiList.setAdapter(wiFiAdapter);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts the reload cycle immediately on every resume.
        mHandler.post(reloadWiFiList);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the runnable stops the self-reposting cycle while the fragment is stopped.
        mHandler.removeCallbacks(reloadWiFiList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener, or attaching fails
            // with ClassCastException.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Loader<ArrayList<WiFi>> onCreateLoader(int id, Bundle args) {
        return nearByWiFiLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<WiFi>> loader, ArrayList<WiFi> data) {
        // Null or empty results are ignored, so the last non-empty list stays on screen.
        if (data == null || data.isEmpty()) return;
        if (wiFiAdapter != null) {
            wiFiAdapter.updateData(data);
            wiFiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<WiFi>> loader) {

    }

    @Override
    public void openWiFiSettings() {
        if (getActivity() != null) {
            Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
            // NEW_TASK starts the system Wi-Fi picker in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void loadingNearByNetworksStarted() {
        // mListener is null after onDetach, so this callback needs an attached host.
        mListener.loadStarted();
    }

    @Override
    public void loadingNearbyNetworksEnded() {
        mListener.loadEnded();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void loadStarted();

        void loadEnded();
    }

}
