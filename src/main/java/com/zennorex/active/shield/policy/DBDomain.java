/*
 * Persists one domain string as a Realm object, the element type of DBDLPProfile's url list;
 * getDomain and setDomain route through realmGet$domain and realmSet$domain, so a managed proxy
 * can redirect them to the database.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmObject;
import io.realm.com_zennorex_active_shield_policy_DBDomainRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DBDomain extends RealmObject implements com_zennorex_active_shield_policy_DBDomainRealmProxyInterface {
    private String domain;

    public DBDomain() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDomain() {
        return realmGet$domain();
    }

    public void setDomain(String domain) {
        realmSet$domain(domain);
    }

    @Override
    public String realmGet$domain() {
        return domain;
    }

    @Override
    public void realmSet$domain(String domain) {
        this.domain = domain;
    }
}
