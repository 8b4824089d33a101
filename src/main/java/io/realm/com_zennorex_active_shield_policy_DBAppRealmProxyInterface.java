package io.realm;

/**
 * Accessor pair for DBApp's one persisted property, the package name.
 */
public interface com_zennorex_active_shield_policy_DBAppRealmProxyInterface {
    String realmGet$mPackageName();

    void realmSet$mPackageName(String mPackageName);
}
