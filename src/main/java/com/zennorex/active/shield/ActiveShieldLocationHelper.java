/*
 * Saves the device's last known location through CompanyInfo and reads it back from there.
 * initialize asks the fused location client once, and getLastKnownLocation returns whatever was
 * stored, possibly from an earlier run.
 */
package com.zennorex.active.shield;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import com.zennorex.active.shield.setup.CompanyInfo;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.calveria.log.KLog;

public class ActiveShieldLocationHelper {
    private Context mContext;
    private FusedLocationProviderClient fusedLocationClient;

    public ActiveShieldLocationHelper(Context mContext) {
        this.mContext = mContext;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    public void initialize() {
        // Either fine or coarse location permission is enough. With neither, the call does nothing
        // and no error is raised.
        if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The lookup is asynchronous. The value is stored only when the success callback gets
            // a non-null location, so a read right after initialize may still return the older
            // stored value.
            fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    KLog.d("saving location");
                    CompanyInfo.SetLastKnownLocation(ActiveShieldLocationHelper.this.mContext, location.getLatitude(), location.getLongitude());
                }
            });
        }
    }

    public Pair<Double, Double> getLastKnownLocation() {
        return CompanyInfo.GetLastKnownLocation(this.mContext);
    }
}
