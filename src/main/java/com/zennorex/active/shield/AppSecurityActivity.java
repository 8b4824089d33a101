/*
 * Shows the installed apps with their security status in a list. A loader produces an
 * AppSecurityStatus, and the adapter turns it into rows. The show_apps extra chooses between every
 * app and only risky ones, and it also picks which count text appears above the list. When the
 * adapter reports a malicious app was tapped, ThreatDetailsActivity opens with the app-related
 * event types encoded as enum ordinals.
 */
package com.zennorex.active.shield;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.system.AppSecurityStatus;
import com.zennorex.active.shield.system.AppsStatusLoader;

import java.util.ArrayList;
import java.util.Locale;

public class AppSecurityActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<AppSecurityStatus>, AppSecurityAdapter.Listener {

    /**
     * Identifies this screen's loader to the LoaderManager; it must differ from any other loader
     * ID used in this activity.
     */
    private final static int APP_SECURITY_LOADER_ID = 10868;
    public static final String SHOW_APPS_EXTRA = "show_apps";

    AppsStatusLoader appsStatusLoader;
    RecyclerView appSecurityList;
    AppSecurityAdapter appSecurityAdapter;
    TextView appCount;
    boolean showAllApps;
    /**
     * Makes the first load go through initLoader, which registers the callbacks. Later loads call
     * forceLoad on the same loader.
     */
    boolean initialAppStatusLoad = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_security);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showAllApps = getIntent().getBooleanExtra(SHOW_APPS_EXTRA, false);

        // The adapter starts with a null status, so it shows no rows, not even the header, until
        // the first load finishes.
        appSecurityAdapter = new AppSecurityAdapter(getApplicationContext(), null, this);
        appCount = findViewById(R.id.apps_count_);
        appSecurityList = findViewById(R.id.app_security_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        appSecurityList.setLayoutManager(layoutManager);
        appSecurityList.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
        appSecurityList.setAdapter(appSecurityAdapter);
        appsStatusLoader = new AppsStatusLoader(getApplicationContext());
        loadAppStatusInformation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadAppStatusInformation() {
        if (initialAppStatusLoad) {
            getSupportLoaderManager().initLoader(APP_SECURITY_LOADER_ID, null, this);
            initialAppStatusLoad = false;
        } else {
            appsStatusLoader.forceLoad();
        }
    }

    @NonNull
    @Override
    public Loader<AppSecurityStatus> onCreateLoader(int id, @Nullable Bundle args) {
        // Returns the single instance made in onCreate, so forceLoad in loadAppStatusInformation
        // acts on the loader the LoaderManager manages.
        return appsStatusLoader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<AppSecurityStatus> loader, @Nullable AppSecurityStatus data) {
        if (data != null) {
            appSecurityAdapter.update(data, showAllApps);
            if (showAllApps) {
                appCount.setText(String.format(Locale.US, getResources().getString(R.string.apps_count), data.getTotalAppCount()));
            } else {
                // Picks the count text from the threat count. Exactly 1 uses risky_app, above 1
                // uses risky_apps_ with the count and "s", and 0 or below uses risky_apps_n with
                // 0. For example, 3 formats risky_apps_ with 3 and "s".
                if (data.getTotalAppThreatCount() >= 1 && data.getTotalAppThreatCount() == 1) {
                    appCount.setText(String.format(Locale.US, getResources().getString(R.string.risky_app), data.getTotalAppThreatCount()));
                } else if (data.getTotalAppThreatCount() >= 1 && data.getTotalAppThreatCount() > 1) {
                    appCount.setText(String.format(Locale.US, getResources().getString(R.string.risky_apps_), data.getTotalAppThreatCount(), "s"));
                } else {
                    appCount.setText(String.format(Locale.US, getResources().getString(R.string.risky_apps_n), 0));
                }
            }
            // update only refills the adapter's list, so the adapter must be told here to redraw
            // its rows.
            appSecurityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<AppSecurityStatus> loader) {
    }

    @Override
    public void maliciousAppSelected(App app) {
        // Passes the four app-related event types to the details screen, whichever malicious app
        // was tapped.
        ArrayList<EventType> types = new ArrayList<>();
        types.add(EventType.APP_REPACKAGED);
        types.add(EventType.MALWARE);
        types.add(EventType.THIRD_PARTY_STORES);
        types.add(EventType.APP_BLACK_LIST);
        showThreatActivity(types, true);
    }

    private void showThreatActivity(ArrayList<EventType> types, boolean showApps) {
        // A null or empty list starts nothing.
        if (types != null && !types.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), ThreatDetailsActivity.class);
            int[] values = new int[types.size()];
            for (int i = 0; i < types.size(); i++) {
                // Types travel as ordinals, which follow the declaration order of EventType.
                // Reordering the enum changes what the details screen receives.
                values[i] = types.get(i).ordinal();
            }
            intent.putExtra("events", values);
            intent.putExtra(SHOW_APPS_EXTRA, showApps);
            startActivity(intent);
        }
    }
}
