/*
 * Declares Realm accessors for an AppStatus model: four strings and an integer transfer id, each
 * with a getter and setter.
 */
package io.realm;

public interface com_zennorex_active_shield_engine_app_AppStatusRealmProxyInterface {
    String realmGet$appId();

    String realmGet$fileSha256();

    String realmGet$packageName();

    String realmGet$remoteUrl();

    int realmGet$transferId();

    void realmSet$appId(String appId);

    void realmSet$fileSha256(String fileSha256);

    void realmSet$packageName(String packageName);

    void realmSet$remoteUrl(String remoteUrl);

    void realmSet$transferId(int transferId);
}
