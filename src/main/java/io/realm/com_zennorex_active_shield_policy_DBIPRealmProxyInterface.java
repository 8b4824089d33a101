/*
 * Accessor pair for ip, used on both managed proxies and plain DBIP objects.
 */
package io.realm;

public interface com_zennorex_active_shield_policy_DBIPRealmProxyInterface {
    public String realmGet$ip();
    public void realmSet$ip(String value);
}
