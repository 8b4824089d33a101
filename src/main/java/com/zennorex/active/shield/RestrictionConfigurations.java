package com.zennorex.active.shield;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.calveria.log.KLog;
import com.zennorex.active.shield.activation.Configuration;

/**
 * The activation values an Android-for-Work MDM pushes as this app's managed restrictions: the
 * company server (under either server key), the user and the device id. Each is null until read
 * finds it.
 */
public class RestrictionConfigurations {
    private final Context mContext;
    private String mServerAddress;
    private String mUser;
    private String mDeviceId;

    public RestrictionConfigurations(Context context) {
        mContext = context;
    }

    /**
     * @param logValues also log the values read
     */
    public void read(boolean logValues) {
        RestrictionsManager restrictionsManager = (RestrictionsManager) mContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = restrictionsManager == null ? null : restrictionsManager.getApplicationRestrictions();
        if (restrictions == null) {
            return;
        }
        mServerAddress = restrictions.getString(Configuration.CONF_SERVER_URL_KEY1,
                restrictions.getString(Configuration.CONF_SERVER_URL_KEY2));
        mUser = restrictions.getString(Configuration.CONF_USER_NAME);
        mDeviceId = restrictions.getString(Configuration.CONF_DEVICE_UUID);
        if (logValues) {
            KLog.d("restrictions: server " + mServerAddress + ", user " + mUser + ", device " + mDeviceId);
        }
    }

    public String getSeverAddress() {
        return mServerAddress;
    }

    public String getUser() {
        return mUser;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
