/*
 * Flags an installed package as risky from the permissions in its PackageInfo, which each call
 * reads fresh from PackageManager. Both checks return false for apps whose installation source is
 * the Play Store package "com.android.vending", for system apps, and for packages that cannot be
 * found. One check counts the permissions the package declares against a fixed threshold. The
 * other counts requests for five SMS, camera and microphone permissions.
 */
package com.zennorex.active.shield.engine.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.calveria.log.KLog;

/**
 * Each instance is tied to one context and one package name, both fixed at construction.
 */
public class AppPermissionCheck {
    private static final String DANGEROUS_PERMISSION_1 = "android.permission.SEND_SMS";
    private static final String DANGEROUS_PERMISSION_2 = "android.permission.RECEIVE_SMS";
    private static final String DANGEROUS_PERMISSION_3 = "android.permission.CAMERA";
    private static final String DANGEROUS_PERMISSION_4 = "android.permission.RECORD_AUDIO";
    private static final String DANGEROUS_PERMISSION_5 = "android.permission.READ_SMS";


    private String mPackageName;
    private Context mContext;

    /**
     * The test is strictly greater than this value, so 26 declared permissions return true and 25
     * return false.
     */
    private static final int EXCESSIVE_PERMISSION_COUNT = 25;

    public AppPermissionCheck(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * This reads packageInfo.permissions, the permissions the package itself declares, not the
     * ones it requests.
     */
    protected  boolean isExcessivePermission(){
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
            App app = DeviceApps.GetInfo(pm,mPackageName);

            if (app.getInstallationSource() != null && app.getInstallationSource().equals("com.android.vending")){
                return false;
            }
            if (app.isSystemApp()){
                return false;
            }

            if (packageInfo.permissions != null && (packageInfo.permissions.length > 0)){
                if (packageInfo.permissions.length > EXCESSIVE_PERMISSION_COUNT){
                    return true;
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package is logged, and the method then falls through to false.
            KLog.e(e);
        }

        return false;
    }

    /**
     * This returns true only when at least five requested entries match the listed names. Unless
     * the array repeats a name, all five must be requested; for example SEND_SMS, CAMERA and
     * RECORD_AUDIO give a count of 3 and false.
     */
    protected boolean isLeakyApp(){
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        int dangerousPermissionCount = 0;

        try {
            packageInfo = pm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
            App app = DeviceApps.GetInfo(pm,mPackageName);

            if (app.getInstallationSource() != null
                    && app.getInstallationSource().equals("com.android.vending")){
                return false;
            }

            if (app.isSystemApp()){
                return false;
            }

            if (packageInfo.requestedPermissions != null){
                for (int i=0; i< packageInfo.requestedPermissions.length; i++){
                    //found a selective permissions, we want to be extra careful
                    if (packageInfo.requestedPermissions[i].equals(DANGEROUS_PERMISSION_1) ||
                            packageInfo.requestedPermissions[i].equals(DANGEROUS_PERMISSION_2) ||
                            packageInfo.requestedPermissions[i].equals(DANGEROUS_PERMISSION_3) ||
                            packageInfo.requestedPermissions[i].equals(DANGEROUS_PERMISSION_4) ||
                            packageInfo.requestedPermissions[i].equals(DANGEROUS_PERMISSION_5)) {
                        dangerousPermissionCount++;
                    }
                }

            }
        } catch (final PackageManager.NameNotFoundException e) {
            // The lookup fails before the loop, so the count stays 0 and the result is false.
            KLog.e(e);
        }
        return dangerousPermissionCount >= 5;
    }
}
