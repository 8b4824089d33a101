/*
 * Shows per-app IP firewall entries in a list and writes each switch change back to the firewall
 * database. onCreateView builds the list, its adapter and a FirewallLoader limited to IP entries,
 * then starts loading. The loader manager calls onCreateLoader, which hands back that prebuilt
 * loader, and onLoadFinished copies a non-empty result into the adapter. When a row's switch
 * changes, the adapter calls saveIpFirewall, which persists that one entry on a background thread.
 * mFirewallLoader must be assigned before loadIpFirewall runs, because onCreateLoader returns it
 * rather than building one.
 */
package com.zennorex.active.shield.dlp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.database.FirewallDatabase;
import com.zennorex.active.shield.model.Firewall;
import com.calveria.log.KLog;

import java.util.ArrayList;

public class IpFilterFragment extends Fragment implements FirewallLoader.FirewallLoaderListener, LoaderManager.LoaderCallbacks<ArrayList<Firewall>>,
        IpFirewallAdapter.Listener {

    /**
     * Identifies this fragment's loader to the loader manager; initLoader reuses an existing
     * loader with the same id instead of calling onCreateLoader again.
     */
    private static final int IP_FIREWALL_LOADER_ID = 5;
    private OnFragmentInteractionListener mListener;
    private Handler mHandler;
    RecyclerView ipList;
    IpFirewallAdapter ipFirewallAdapter;
    FirewallLoader mFirewallLoader;
    ProgressDialog mProgressDialog;

    public static IpFilterFragment newInstance() {
        IpFilterFragment fragment = new IpFilterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Created on the thread running onCreate, so runnables posted by the loader callbacks run
        // on that thread.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_ip_filter, container, false);

        mFirewallLoader = new FirewallLoader(getActivity(), this, Firewall.Type.IP);
        ipList = (RecyclerView) view.findViewById(R.id.ip_firewall_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        ipList.setLayoutManager(mLinearLayoutManager);
        ipFirewallAdapter = new IpFirewallAdapter(this);
        ipList.setAdapter(ipFirewallAdapter);
        // Built only once per fragment instance, so recreating the view keeps the same dialog;
        // touching outside or pressing back cannot dismiss it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Fetching IP firewall ...");
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        loadIpFirewall();
        return view;
    }

    private void loadIpFirewall() {
        // forceLoad starts a fetch each time the view is created, including when initLoader
        // returns an existing loader that already has data.
        getLoaderManager().initLoader(IP_FIREWALL_LOADER_ID, null, this).forceLoad();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void loadingStarted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void loadingFinished() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    private void showLoading() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideLoading() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public Loader<ArrayList<Firewall>> onCreateLoader(int id, Bundle args) {
        // Ignores id and args and returns the loader built in onCreateView, so that method must
        // have run first.
        return mFirewallLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Firewall>> loader, ArrayList<Firewall> data) {
        // A null or empty result leaves the adapter's previous rows in place rather than clearing
        // the list.
        if (data != null) {
            if (!data.isEmpty()) {
                ipFirewallAdapter.setData(data);
                ipFirewallAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Firewall>> loader) {

    }

    @Override
    public void saveIpFirewall(final Firewall data) {
        // Each toggle starts its own thread and writes a single entry. The context is taken here,
        // while the fragment is attached.
        final Context appContext = getActivity().getApplicationContext();
        // Wraps the single entry in a list because updateIpFirewall takes a list, and opens and
        // closes a database instance for each write.
        new Thread(() -> {
            KLog.d("saving ip firewall status for " + data.getAppPackageName() + " with pid " + data.getAppUid());
            FirewallDatabase db = new FirewallDatabase(appContext);
            ArrayList<Firewall> item = new ArrayList<>();
            item.add(data);
            db.updateIpFirewall(item, true);
            db.close();
        }).start();
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
