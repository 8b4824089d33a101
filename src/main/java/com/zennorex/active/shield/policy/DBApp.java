/*
 * Realm model that holds one app package name.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmObject;
import io.realm.com_zennorex_active_shield_policy_DBAppRealmProxyInterface;

public class DBApp extends RealmObject implements com_zennorex_active_shield_policy_DBAppRealmProxyInterface {
    /**
     * These Realm proxy accessors read and write mPackageName directly.
     */
    @Override
    public String realmGet$mPackageName() {
        return mPackageName;
    }

    @Override
    public void realmSet$mPackageName(String value) {
        mPackageName = value;
    }

    String mPackageName;

    public DBApp(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * No-argument constructor for Realm to create instances.
     */
    public DBApp () {}
}
