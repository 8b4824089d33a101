/*
 * Declares Realm accessors for a MaliciousAppCache model: five strings, two integer counts and a
 * RealmList of AppSigningCertificate. The list getter and setter link each entry to rows of the
 * certificate table managed by the proxy above. Each field has a getter and setter pair.
 */
package io.realm;

import com.zennorex.active.shield.database.AppSigningCertificate;

public interface com_zennorex_active_shield_database_MaliciousAppCacheRealmProxyInterface {
    String realmGet$category();

    String realmGet$convictedBy();

    String realmGet$description();

    String realmGet$fileSHA256();

    String realmGet$packageName();

    /**
     * Returns a RealmList, so one cache entry can reference several certificate rows rather than a
     * single string.
     */
    RealmList<AppSigningCertificate> realmGet$realAppCertificate();

    int realmGet$vtPositive();

    int realmGet$vtTotal();

    void realmSet$category(String category);

    void realmSet$convictedBy(String convictedBy);

    void realmSet$description(String description);

    void realmSet$fileSHA256(String fileSHA256);

    void realmSet$packageName(String packageName);

    void realmSet$realAppCertificate(RealmList<AppSigningCertificate> realAppCertificate);

    void realmSet$vtPositive(int vtPositive);

    void realmSet$vtTotal(int vtTotal);
}
