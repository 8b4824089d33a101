/*
 * Records, for one App, which permission groups it holds, as boolean flags that are set and read
 * one at a time. getDangerousPermissionCount adds up six of the eight flags (SMS, contacts,
 * microphone, phone, location and calendar); the camera and storage flags are stored but not
 * counted. Instances sort by the app's name, so a sorted list of these objects is in name order.
 */
package com.zennorex.active.shield.model;

import com.zennorex.active.shield.engine.model.App;

/**
 * Here we store permissions for each app.
 */
public class AppPermission implements Comparable {

    /**
     * The app these flags describe; compareTo reads its name, so both the app and its name must be
     * non-null for sorting.
     */
    private App mApp;

    public AppPermission(App app)
    {
        mApp = app;
    }

    public App getApp() {
        return mApp;
    }

    private boolean hasSMSPermission;

    public boolean hasSMSPermission() {
        return hasSMSPermission;
    }

    public void setHasSMSPermission(boolean hasSMSPermission) {
        this.hasSMSPermission = hasSMSPermission;
    }

    private boolean hasContactPermission;

    public boolean hasContactPermission() {
        return hasContactPermission;
    }

    public void setHasContactPermission(boolean hasContactPermission) {
        this.hasContactPermission = hasContactPermission;
    }

    private boolean hasMicrophonePermission;

    public boolean hasMicrophonePermission() {
        return hasMicrophonePermission;
    }

    public void setHasMicrophonePermission(boolean hasMicrophonePermission) {
        this.hasMicrophonePermission = hasMicrophonePermission;
    }

    private boolean hasPhonePermission;

    public boolean hasPhonePermission() {
        return hasPhonePermission;
    }

    public void setHasPhonePermission(boolean hasPhonePermission) {
        this.hasPhonePermission = hasPhonePermission;
    }

    private boolean hasLocationPermission;

    public boolean hasLocationPermission() {
        return hasLocationPermission;
    }

    public void setHasLocationPermission(boolean hasLocationPermission) {
        this.hasLocationPermission = hasLocationPermission;
    }

    private boolean hasCalenderPermission;

    public void setHasCalenderPermission(boolean hasCalenderPermission) {
        this.hasCalenderPermission = hasCalenderPermission;
    }

    public boolean hasCalenderPermission() {
        return hasCalenderPermission;
    }

    private boolean hasCameraPermission;

    public void setHasCameraPermission(boolean hasCameraPermission) {
        this.hasCameraPermission = hasCameraPermission;
    }

    public boolean hasCameraPermission() {
        return hasCameraPermission;
    }

    private boolean hasStoragePermission;

    public void setHasStoragePermission(boolean hasStoragePermission) {
        this.hasStoragePermission = hasStoragePermission;
    }

    public boolean hasStoragePermission() {
        return hasStoragePermission;
    }

    /**
     * Returns a value from 0 to 6. For example, an app with the SMS, camera and location flags set
     * yields 2, because the camera flag is not part of the count.
     */
    public int getDangerousPermissionCount() {
        int dPermissionCount = 0;
        if(hasSMSPermission){
            ++dPermissionCount;
        }
        if(hasContactPermission){
            ++dPermissionCount;
        }
        if(hasMicrophonePermission){
            ++dPermissionCount;
        }
        if(hasPhonePermission){
            ++dPermissionCount;
        }
        if(hasLocationPermission){
            ++dPermissionCount;
        }

        if(hasCalenderPermission){
            ++dPermissionCount;
        }
        return dPermissionCount;
    }

    /**
     * Uses the raw Comparable type, so passing anything other than an AppPermission throws
     * ClassCastException. The names are compared with String.compareTo, which is case-sensitive:
     * "Zeta" sorts before "alpha" because uppercase letters have lower code points.
     */
    @Override
    public int compareTo(Object o) {

        AppPermission comparePermission=(AppPermission)o;
        return this.getApp().getName().compareTo(comparePermission.getApp().getName());

    }
}
