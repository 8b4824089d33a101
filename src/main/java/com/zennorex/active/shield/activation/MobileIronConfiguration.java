/*
 * Detects whether the MDM agent and a companion app are installed, and asks the agent for managed
 * configuration through its request service. initialize must run before check, because check only
 * sends the request when initialize found both packages. manuallyCheck is a separate path: it
 * recovers the UDID and user from a given server via MDMConfiguration, then passes them to
 * configureWithParameters, inherited from Configuration.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zennorex.active.shield.exception.ConfigurationException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calveria.log.KLog;

import java.io.IOException;

import org.json.JSONException;

public class MobileIronConfiguration extends Configuration {

    private static final String MOBILE_IRON_PACKAGE = "com.mobileiron";
    private static final String SECURE_APP_PACKAGE = "com.forgepond.locksmith";
    private static final String REQUEST_INTENT_ACTION = "com.mobileiron.REQUEST_CONFIG";
    /**
     * Set only by initialize, and only when both packages are found.
     */
    private boolean isMobileIronInstalled = false;
    private Context mContext;
    private FirebaseCrashlytics crashlytics;

    public MobileIronConfiguration(Context context) {
        super(context);
        mContext = context;
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public void initialize(){
        try {
            // Both lookups must succeed; a NameNotFoundException from either one skips setting the
            // flag.
            mContext.getPackageManager().getPackageInfo(SECURE_APP_PACKAGE, 0);
            mContext.getPackageManager().getPackageInfo(MOBILE_IRON_PACKAGE, 0);
            isMobileIronInstalled = true;
        }catch (PackageManager.NameNotFoundException e) {
            KLog.e("unable to find mobileiron app! " + e.getMessage());
        }
    }

    /**
     * Checks only the agent package, whether or not initialize has run.
     */
    public boolean isAgentInstalled(){
        try {
            mContext.getPackageManager().getPackageInfo(MOBILE_IRON_PACKAGE, 0);
        }catch (PackageManager.NameNotFoundException e){
            KLog.e("unable to find mobileiron app!" + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean check() {
        boolean requested = false;
        if (isMobileIronInstalled) {
            try {
                Intent requestIntent = new Intent(REQUEST_INTENT_ACTION);
                // resolveService returns null when no installed service handles the action; then
                // nothing is started and false is returned.
                ResolveInfo resolveInfo = mContext.getPackageManager().resolveService(requestIntent, 0);
                if( resolveInfo != null){
                    Intent serviceIntent = new Intent(REQUEST_INTENT_ACTION);
                    // Carries this app's package name, and is made explicit by naming the resolved
                    // service's package and class.
                    serviceIntent.putExtra("packageName", mContext.getPackageName() );
                    serviceIntent.setClassName(resolveInfo.serviceInfo.applicationInfo.packageName, resolveInfo.serviceInfo.name);
                    mContext.startService(serviceIntent);
                    requested = true;
                }
            } catch (SecurityException e) {
                KLog.e(e.getMessage());
            }
        }
        return requested;
    }

    public boolean manuallyCheck(String rootAddress, String identifier, String serial){
        MDMConfiguration configuration = new MDMConfiguration(rootAddress);
        try {
            // Network and parse failures are recorded to Crashlytics and not rethrown; the check
            // below then sees whatever ids were set before the failure.
            configuration.obtainMobileIron(identifier, serial);
        } catch (IOException | JSONException e) {
            crashlytics.recordException(new ConfigurationException("unable to obtain mdm udid from our better server!"));
        }
        // Both ids must be non-null and non-empty; otherwise false is returned without
        // configuring.
        if(configuration.getDeviceId() != null &&
                configuration.getUserId() != null &&
                configuration.getDeviceId().length() > 0 &&
                configuration.getUserId().length() > 0) {

           final String message = String.format("manually registered via mobile iron %s, %s",configuration.getUserId(),rootAddress);

            crashlytics.log(message);
            // Besides the log line, the success is recorded as a non-fatal ConfigurationException.
            crashlytics.recordException(new ConfigurationException(message));

            return configureWithParameters(rootAddress,configuration.getUserId(),configuration.getDeviceId(),true,false);

        }

        return false;
    }

}
