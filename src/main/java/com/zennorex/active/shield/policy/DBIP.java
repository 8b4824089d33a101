/*
 * Persists one IP string as a Realm object, the element type of DBDLPProfile's ip list; getIp and
 * setIp pass through realmGet$ip and realmSet$ip, which a managed proxy can override to reach the
 * database.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmObject;
import io.realm.com_zennorex_active_shield_policy_DBIPRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DBIP extends RealmObject implements com_zennorex_active_shield_policy_DBIPRealmProxyInterface {
    private String ip;

    public DBIP() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getIp() {
        return realmGet$ip();
    }

    public void setIp(String ip) {
        realmSet$ip(ip);
    }

    @Override
    public String realmGet$ip() {
        return ip;
    }

    @Override
    public void realmSet$ip(String ip) {
        this.ip = ip;
    }
}
