/*
 * Wraps the Google Play services fused location API. The client connects as soon as it is built,
 * caches the last known fix on connect and every later update, and forwards updates to an optional
 * LocationUpdates listener. The start flag survives reconnects, so updates resume after a
 * suspension. Stopping removes updates, disconnects and drops the listener.
 */
package com.zennorex.active.shield.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.calveria.log.KLog;

/**
 * Fused location client that connects on construction. Continuous updates are requested in
 * onConnected, or at once by startLocationUpdates when already connected, while the flag is set.
 */
public class DeviceLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "DeviceLocation";
    /**
     * Becomes true on the first onConnected; nothing in this class sets it back to false.
     */
    boolean mApiConnected = false;
    /**
     * Records whether updates are wanted, so onConnected can request them when the connection
     * completes after startLocationUpdates.
     */
    boolean mBooleanStartLocationUpdates = false;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationUpdates mLocationUpdates;
    Location mLocation;

    public DeviceLocation(Context context, int interval, int fastestInterval, LocationUpdates locationUpdates) {
        //Build GoogleApi
        mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        //Setup location update request.
        mLocationRequest = new LocationRequest();
        // Intervals are in milliseconds, as LocationRequest expects; fastestInterval caps how
        // often fixes may arrive.
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(fastestInterval);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationUpdates = locationUpdates;

        //Connect
        mGoogleApiClient.connect();
    }

    //If nothing is passed in from the constructor the calling class can register later for location updates.
    public void setLocationUpdate(LocationUpdates locationUpdate) {
        mLocationUpdates = locationUpdate;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void startLocationUpdates() {
        mBooleanStartLocationUpdates = true;
        // While the client is still connecting, the request waits for onConnected through the
        // flag; when the client is idle, a new connect is started.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    public void stopLocationUpdates() {
        // Because the listener is cleared, a later startLocationUpdates forwards nothing until
        // setLocationUpdate is called again.
        mLocationUpdates = null;
        mBooleanStartLocationUpdates = false;
        if (mApiConnected && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        } else if (mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mApiConnected = true;
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mBooleanStartLocationUpdates) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        KLog.d(TAG, "connection suspended");
        // Reconnecting triggers onConnected again, which re-requests updates while the start flag
        // is set.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        KLog.d(TAG, "connection failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        // The field is read once into a local so that stopLocationUpdates cannot null it between
        // the check and the call.
        LocationUpdates locationUpdates = mLocationUpdates;
        if (locationUpdates != null) {
            locationUpdates.locationChanged(location);
        }
    }

    public boolean isConnected() {
        return mApiConnected;
    }
}
