package io.realm;

import com.zennorex.active.shield.policy.DBCountry;
import com.zennorex.active.shield.policy.DBDomain;
import com.zennorex.active.shield.policy.DBIP;

/**
 * Accessors for the persisted properties; getters and setters pair by name and type. The lists
 * hold stored DBIP, DBDomain and DBCountry objects.
 */
public interface com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface {
    RealmList<DBCountry> realmGet$country();

    RealmList<DBIP> realmGet$ip();

    String realmGet$name();

    RealmList<DBDomain> realmGet$url();

    void realmSet$country(RealmList<DBCountry> country);

    void realmSet$ip(RealmList<DBIP> ip);

    void realmSet$name(String name);

    void realmSet$url(RealmList<DBDomain> url);
}
