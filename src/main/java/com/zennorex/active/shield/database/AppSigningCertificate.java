/*
 * A Realm-stored object that holds one signing certificate string, which is set by the constructor
 * and read by the getter; Realm uses the no-argument constructor.
 */
package com.zennorex.active.shield.database;

import io.realm.RealmObject;

public class AppSigningCertificate extends RealmObject {

    private String signingCertificate;

    public AppSigningCertificate() {}
    public AppSigningCertificate(String signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    public String getSigningCertificate() {
        return signingCertificate;
    }
}
