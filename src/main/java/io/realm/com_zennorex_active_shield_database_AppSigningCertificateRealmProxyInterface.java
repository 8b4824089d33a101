/*
 * Getter and setter through which the proxy and its static helpers read and write
 * signingCertificate.
 */
package io.realm;

public interface com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface {
    String realmGet$signingCertificate();

    void realmSet$signingCertificate(String signingCertificate);
}
