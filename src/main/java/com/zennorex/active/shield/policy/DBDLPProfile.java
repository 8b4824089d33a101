/*
 * Stores one named profile as a Realm object that holds three lists: DBIP entries, DBDomain
 * entries kept under url, and DBCountry entries. Each public getter and setter delegates to a
 * realmGet$/realmSet$ method, so a Realm-managed proxy can override those to reach the database,
 * while an unmanaged instance uses the plain fields.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DBDLPProfile extends RealmObject implements com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface {
    private String name;
    private RealmList<DBIP> ip;
    private RealmList<DBDomain> url;
    /**
     * The constructor does not initialise any of the three lists, so on an unmanaged instance each
     * getter returns null until its setter is called.
     */
    private RealmList<DBCountry> country;

    public DBDLPProfile() {
        // Binds a managed proxy to its Realm context before any accessor runs; a plain unmanaged
        // instance skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public RealmList<DBIP> getIp() {
        return realmGet$ip();
    }

    public void setIp(RealmList<DBIP> ip) {
        realmSet$ip(ip);
    }

    public RealmList<DBDomain> getUrl() {
        return realmGet$url();
    }

    public void setUrl(RealmList<DBDomain> url) {
        realmSet$url(url);
    }

    public RealmList<DBCountry> getCountry() {
        return realmGet$country();
    }

    public void setCountry(RealmList<DBCountry> country) {
        realmSet$country(country);
    }

    @Override
    public RealmList realmGet$country() {
        return country;
    }

    @Override
    public RealmList realmGet$ip() {
        return ip;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$country(RealmList country) {
        this.country = country;
    }

    @Override
    public void realmSet$ip(RealmList ip) {
        this.ip = ip;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$url(RealmList url) {
        this.url = url;
    }
}
