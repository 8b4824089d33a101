// Stand-in for Samsung Knox SDK's android.app.enterprise.EnterpriseDeviceManager (vendor SDK, not
// served): the "enterprise_policy" system service of a Knox device. A device host creates one and hands
// it out from Context.getSystemService("enterprise_policy"); it holds the device's ApplicationPolicy.
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {
    /** Knox SDK levels, named as the SDK names them (digits are the version). */
    public enum EnterpriseSdkVersion {
        ENTERPRISE_SDK_VERSION_5_6
    }

    private final ApplicationPolicy applicationPolicy;

    public EnterpriseDeviceManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationPolicy = new ApplicationPolicy(app);
    }

    public EnterpriseSdkVersion getEnterpriseSdkVer() {
        return EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_6;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }
}
