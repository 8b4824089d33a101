/*
 * Works out, off the main thread, which permission groups each installed app has, and hands the
 * sorted list to a callback. doInBackground gets the apps from DeviceApps and checks seven groups
 * per app through hasPermission against the package manager. It then sorts the summaries with
 * their natural ordering. onPostExecute passes the result, with status true, to the callback on
 * the UI thread.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.model.AppPermission;

import java.util.ArrayList;
import java.util.Collections;

class PermissionAsyncTask extends AsyncTask<Void,Integer,ArrayList<AppPermission>> {
  private PermissionResultInterface mPermissionResultInterface;

  private Context mContext;

  PermissionAsyncTask(Context context, PermissionResultInterface permissionResultInterface) {
    mContext = context;
    mPermissionResultInterface = permissionResultInterface;
  }

  @Override protected ArrayList<AppPermission> doInBackground(Void... voids) {

    ArrayList<AppPermission> appPermissions = new ArrayList<>();
    DeviceApps deviceApps = new DeviceApps(mContext);
    ArrayList<App> list = deviceApps.list(false, true);
    // A null app list becomes empty, so the callback receives an empty list rather than null.
    if (list == null) {
      list = new ArrayList<App>();
    }
    // An app counts as holding a group when any one permission in that group is granted to it.
    for (int x = 0; x < list.size(); x++) {
        AppPermission appPermission = new AppPermission(list.get(x));

        // The group arrays are rebuilt for every app.
        String[] contactPermission = {android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS};
        appPermission.setHasContactPermission(hasPermission(list.get(x).getPackageName(), contactPermission));

        String[] locationPermission = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
        appPermission.setHasLocationPermission(hasPermission(list.get(x).getPackageName(), locationPermission));

        String[] microphonePermission = {android.Manifest.permission.RECORD_AUDIO};
        appPermission.setHasMicrophonePermission(hasPermission(list.get(x).getPackageName(), microphonePermission));


        String[] phonePermission = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.ADD_VOICEMAIL, android.Manifest.permission.USE_SIP, android.Manifest.permission.PROCESS_OUTGOING_CALLS};
        appPermission.setHasPhonePermission(hasPermission(list.get(x).getPackageName(), phonePermission));

        String[] smsPermission = {android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS,
                android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_MMS};
        appPermission.setHasSMSPermission(hasPermission(list.get(x).getPackageName(), smsPermission));

        String[] calenderPermission = {android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR};
        appPermission.setHasCalenderPermission(hasPermission(list.get(x).getPackageName(), calenderPermission));


        String[] cameraPermission = {android.Manifest.permission.CAMERA};
        appPermission.setHasCameraPermission(hasPermission(list.get(x).getPackageName(), cameraPermission));

        appPermissions.add(appPermission);
      }

    // Ordering comes from AppPermission's own compareTo.
    Collections.sort(appPermissions);
    return appPermissions;
  }

  /**
   * Checks each permission in order against the given package name and returns true at the first
   * grant; an empty array gives false.
   */
  private boolean hasPermission(String uid, String[] actualPermissions) {
    for (String actualPermission : actualPermissions) {
      int permissionCheck =
          mContext.getPackageManager().checkPermission(actualPermission, uid);
      if(permissionCheck == PackageManager.PERMISSION_GRANTED){
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onPostExecute(ArrayList<AppPermission> result){
    // Status is always true here; a failure inside doInBackground never reaches this callback as
    // false.
    mPermissionResultInterface.permissionResult(true, result);
  }

  interface PermissionResultInterface {
    void permissionResult(boolean status, ArrayList<AppPermission> appPermissions);
  }
}
