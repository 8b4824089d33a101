/*
 * Builds one SystemInformationLoader and a vertical list with its adapter in onCreate, then starts
 * the loader through the LoaderManager. Each non-empty result is copied into the adapter and the
 * list is refreshed. The loader passed back in onLoadFinished replaces the field, so the battery
 * follow-up is asked of that instance. The activity keeps no rows itself; the adapter holds the
 * only copy.
 */
package com.zennorex.active.shield;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.system.SystemInfo;
import com.zennorex.active.shield.system.SystemInformationLoader;
import com.calveria.log.KLog;

import java.util.ArrayList;

/**
 * Activity to show the list of system information about the device.
 *
 * The information here is fetched at load time. If no valid battery level was
 * obtained, the loader registers for the battery result.
 */

public class SystemInformationActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<SystemInfo>> {

    /**
     * Keys this loader in the LoaderManager; it must stay the same across recreation so initLoader
     * finds the retained loader instead of building a new one.
     */
    private static final int SYSTEM_INFO_LOADER_ID = 10078;

    RecyclerView systemInfoList;
    SystemInformationAdapter mSystemInformationAdapter;
    SystemInformationLoader mSystemInformationLoader;

    private boolean initialLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_information);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        // Enables the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSystemInformationLoader = new SystemInformationLoader(getApplicationContext());

        systemInfoList = findViewById(R.id.system_info_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        systemInfoList.setLayoutManager(linearLayoutManager);
        mSystemInformationAdapter = new SystemInformationAdapter(getApplicationContext());
        systemInfoList.setAdapter(mSystemInformationAdapter);

        // Runs last, after the adapter is attached, so a result delivered right away has somewhere
        // to go.
        loadInformation();
    }

    private void loadInformation() {
        if (initialLoad) {
            // If a loader with this id already exists, initLoader reuses it and may deliver its
            // last result without calling onCreateLoader.
            getSupportLoaderManager().initLoader(SYSTEM_INFO_LOADER_ID, null, this);
            initialLoad = false;
        } else {
            // subsequent loads.
            mSystemInformationLoader.forceLoad();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts exactly like the back button, so no parent activity is started.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always returns the single loader built in onCreate, whatever id or bundle is passed. After
     * recreation initLoader keeps the retained loader instead, so onLoadFinished works on the
     * loader it is given.
     */
    @Override
    public Loader<ArrayList<SystemInfo>> onCreateLoader(int i, Bundle bundle) {
        return mSystemInformationLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SystemInfo>> loader, ArrayList<SystemInfo> systemInfos) {
        KLog.d("we have a result");
        // A null or empty result leaves the rows already shown in place instead of blanking the
        // list.
        if (systemInfos != null && !systemInfos.isEmpty()) {
            mSystemInformationAdapter.updateData(systemInfos);
            mSystemInformationAdapter.notifyDataSetChanged();
        }
        // The cast holds because onCreateLoader only ever returns a SystemInformationLoader for
        // this id.
        mSystemInformationLoader = (SystemInformationLoader) loader;
        if (!mSystemInformationLoader.hasValidBatteryLevel()) {
            mSystemInformationLoader.registerForBatteryResult();
        }
    }

    /**
     * Nothing is released here, so the adapter keeps showing its last rows.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<SystemInfo>> loader) {

    }
}
