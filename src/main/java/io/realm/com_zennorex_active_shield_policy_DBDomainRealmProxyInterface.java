package io.realm;

/**
 * Accessor pair for DBDomain's one persisted property.
 */
public interface com_zennorex_active_shield_policy_DBDomainRealmProxyInterface {
    String realmGet$domain();

    void realmSet$domain(String domain);
}
