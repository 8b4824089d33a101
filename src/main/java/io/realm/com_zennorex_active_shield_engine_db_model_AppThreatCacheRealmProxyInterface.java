/*
 * Declares Realm getter and setter pairs for an AppThreatCache model's eleven fields. There are
 * seven strings, two long timestamps for installation and detection, and two integer counts.
 * Unlike the MaliciousAppCache interface, it has no link to certificate rows.
 */
package io.realm;

public interface com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxyInterface {
    String realmGet$convictedBy();

    String realmGet$description();

    long realmGet$detectionTimestamp();

    String realmGet$family();

    long realmGet$installationTimestamp();

    String realmGet$packageName();

    String realmGet$severity();

    String realmGet$sha256();

    String realmGet$type();

    int realmGet$vtPositives();

    int realmGet$vtTotal();

    void realmSet$convictedBy(String convictedBy);

    void realmSet$description(String description);

    void realmSet$detectionTimestamp(long detectionTimestamp);

    void realmSet$family(String family);

    void realmSet$installationTimestamp(long installationTimestamp);

    void realmSet$packageName(String packageName);

    void realmSet$severity(String severity);

    void realmSet$sha256(String sha256);

    void realmSet$type(String type);

    void realmSet$vtPositives(int vtPositives);

    void realmSet$vtTotal(int vtTotal);
}
