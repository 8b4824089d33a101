/*
 * Shows the App tab: installed apps, each with a firewall switch, loaded through FirewallLoader
 * and saved to FirewallDatabase. onCreateView builds the loader, the adapter and a progress
 * dialog, then starts the load. The loader reports start and finish through
 * FirewallLoaderListener, and these are posted to the main-thread handler to show and hide the
 * dialog. Its list arrives in onLoadFinished, which fills the adapter. Switch changes come back
 * through saveAppFirewall, which writes that one entry on a new thread.
 */
package com.zennorex.active.shield.dlp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class AppFirewallFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Firewall>>,
        FirewallLoader.FirewallLoaderListener, AppFirewallAdapter.Listener{

    /**
     * initLoader with this id reuses a loader already registered under it in this fragment's
     * LoaderManager.
     */
    private static final int APP_FIREWALL_LOADER_ID = 1;

    public static final String TAG = AppFirewallFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    FirewallLoader mFirewallLoader;
    AppFirewallAdapter appFirewallAdapter;
    RecyclerView firewallListRecyclerView;
    ProgressDialog mProgressDialog;


    /**
     * Created in onCreate on the main thread, so posted runnables run there even when the loader
     * calls in from its worker thread.
     */
    private Handler mHandler;

    public AppFirewallFragment() {
    }

    public static AppFirewallFragment newInstance() {
        AppFirewallFragment fragment = new AppFirewallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =   inflater.inflate(R.layout.fragment_app_firewall, container, false);

        // onCreateLoader returns this instance, but it is only asked for when the LoaderManager
        // has no loader under APP_FIREWALL_LOADER_ID yet.
        mFirewallLoader = new FirewallLoader(this.getActivity(), this, Firewall.Type.APP);
        appFirewallAdapter = new AppFirewallAdapter(this);

        firewallListRecyclerView = (RecyclerView) v.findViewById(R.id.app_firewall_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        firewallListRecyclerView.setLayoutManager(layoutManager);
        firewallListRecyclerView.setAdapter(appFirewallAdapter);

        // Neither touch nor back cancels the dialog, so it stays up until hideLoading dismisses
        // it.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this.getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Fetching Firewall ...");
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
        }

        loadFirewall();
        return v;
    }

    private void loadFirewall(){
        // forceLoad runs loadInBackground even if the loader already holds data. The result comes
        // back through onLoadFinished.
        getLoaderManager().initLoader(APP_FIREWALL_LOADER_ID,  null,this).forceLoad();
    }

    @Override
    public void loadingStarted() {
        // loadInBackground calls this from a worker thread, and the dialog may only be touched on
        // the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    @Override
    public void loadingFinished() {
        // Posted through the same handler as the show, so the hide runs after any show queued at
        // the start of the load.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    private void showLoading() {
        // Does nothing if the dialog is already showing, so repeated starts don't stack calls.
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    private void hideLoading() {
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @NonNull
    @Override
    public Loader<ArrayList<Firewall>> onCreateLoader(int i, @Nullable Bundle bundle) {
        return mFirewallLoader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<Firewall>> loader, ArrayList<Firewall> appFirewalls) {
        // A null or empty result leaves the adapter's current rows in place. For example, if every
        // app is filtered out, the old list stays on screen.
        if(appFirewalls != null && !appFirewalls.isEmpty()){
            appFirewallAdapter.setData(appFirewalls);
            appFirewallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<Firewall>> loader) {

    }

    @Override
    public void saveAppFirewall( Firewall firewall) {
        // Read now while the fragment is attached. The application context outlives the fragment
        // and is safe to keep for the thread.
        final Context appContext = getActivity().getApplicationContext();
        // The write runs off the main thread, and nothing waits for it or reports its outcome.
        // Each call opens and closes its own FirewallDatabase.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirewallDatabase firewallDatabase;
                KLog.d("saving firewall status for " + firewall.getAppPackageName() + " with pid " + firewall.getAppUid() );
                firewallDatabase = new FirewallDatabase(appContext);
                ArrayList<Firewall> appFirewalls = new ArrayList<>();
                // updateFirewall takes a list, so the single entry is wrapped in one.
                appFirewalls.add(firewall);
                firewallDatabase.updateFirewall(appFirewalls);
                firewallDatabase.close();
            }
        }).start();
    }

    interface OnFragmentInteractionListener {
        void saveAppFirewall(Firewall firewall);
    }
}
