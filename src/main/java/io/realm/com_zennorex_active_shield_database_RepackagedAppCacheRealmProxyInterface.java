/*
 * Declares Realm accessors for a RepackagedAppCache model: two strings plus a RealmList linking to
 * AppSigningCertificate rows, each with a getter and setter.
 */
package io.realm;

import com.zennorex.active.shield.database.AppSigningCertificate;

public interface com_zennorex_active_shield_database_RepackagedAppCacheRealmProxyInterface {
    String realmGet$convictedBy();

    String realmGet$packageName();

    RealmList<AppSigningCertificate> realmGet$realAppCertificate();

    void realmSet$convictedBy(String convictedBy);

    void realmSet$packageName(String packageName);

    void realmSet$realAppCertificate(RealmList<AppSigningCertificate> realAppCertificate);
}
