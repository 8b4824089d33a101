/*
 * Shows the current connection name and hosts the nearby WiFi list fragment, with loading gated on
 * the fine location permission. If the permission is already held, the fragment's periodic reload
 * is scheduled at once. Otherwise an indefinite snackbar offers to request it, and a grant in the
 * result callback schedules the reload. The fragment reports load start and end through the
 * listener methods, which toggle a progress bar on the main thread.
 */
package com.zennorex.active.shield;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zennorex.active.shield.utils.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;
import com.calveria.log.KLog;

public class NearByNetworkActivity extends AppCompatActivity implements NearByWiFiDialogFragment.OnFragmentInteractionListener {
    /**
     * Request code matched in onRequestPermissionsResult to recognise the location request.
     */
    private static final int ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION = 11;
    NearByWiFiDialogFragment nearByWiFiDialogFragment;
    TextView networkInfo;
    View body;
    ProgressBar nearByWiFiLoadProgress;
    /**
     * Created on the main thread in onCreate, so runnables posted through it run where the
     * progress bar lives.
     */
    Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_network);
        mHandler = new Handler();

        networkInfo = (TextView) findViewById(R.id.network_info_name);
        body = findViewById(R.id.wifi_body_);
        nearByWiFiLoadProgress = (ProgressBar) findViewById(R.id.near_by_networks_progress);

        // Label choice: WiFi with a known name shows that name, WiFi with an empty name shows a
        // generic string, and anything else shows the cellular string.
        boolean isWiFi = NetworkUtils.isDeviceConnectedToWiFi(getApplicationContext());
        if (isWiFi) {
            String connectedWiFiName = NetworkUtils.GetConnectedWiFiName(getApplicationContext());
            if (!TextUtils.isEmpty(connectedWiFiName)) {
                networkInfo.setText(connectedWiFiName);
            } else {
                networkInfo.setText(getResources().getString(R.string.network_conn));
            }
        } else {
            networkInfo.setText(getApplicationContext().getResources().getString(R.string.cellular_connection));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fresh instance is always made; it is added on first creation, and on recreation it is
        // replaced by the restored fragment found by its tag.
        nearByWiFiDialogFragment = NearByWiFiDialogFragment.newInstance();

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.wifi_body_, nearByWiFiDialogFragment, NearByWiFiDialogFragment.TAG)
                    .commit();
        } else {
            nearByWiFiDialogFragment = (NearByWiFiDialogFragment) getFragmentManager()
                    .findFragmentByTag(NearByWiFiDialogFragment.TAG);
        }

        boolean permissionCheck = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (permissionCheck) {
            KLog.d("permission already granted");
            // scheduleLoad only prepares the repeating reload runnable; the fragment posts it when
            // it resumes.
            nearByWiFiDialogFragment.scheduleLoad();
        } else {
            // The indefinite snackbar stays until its action is used or it is dismissed; its
            // action starts the permission request.
            final Snackbar locationPermissionMessage = Snackbar.make(body, "Enable Location Permission",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("Enable", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestLocationPermission();
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.high_trust_card_color_dark));

            locationPermissionMessage.show();
        }
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION: {
                // grantResults is empty when the request is interrupted. A denial leaves the
                // reload unscheduled, and the snackbar is not shown again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    KLog.d("permission granted :)");
                    nearByWiFiDialogFragment.scheduleLoad();
                }
                break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's Up button behaves exactly like Back.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadStarted() {
    // Posting through mHandler runs the visibility change on the main thread, whichever thread
    // calls this.
    mHandler.post(() -> nearByWiFiLoadProgress.setVisibility(View.VISIBLE));
    }

    @Override
    public void loadEnded() {
       mHandler.post(new Runnable() {
           @Override
           public void run() {
               // INVISIBLE hides the bar but keeps its layout space, so the surrounding views do
               // not shift.
               nearByWiFiLoadProgress.setVisibility(View.INVISIBLE);
           }
       });
    }
}
