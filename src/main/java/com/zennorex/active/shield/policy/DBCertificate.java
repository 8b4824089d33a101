/*
 * Realm model that stores a certificate's SHA-1 fingerprint as a string. It has a no-argument
 * constructor for Realm and one that sets the fingerprint.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmObject;

public class DBCertificate extends RealmObject {

    private String sha1FingerPrint;

    public DBCertificate() {
    }

    public DBCertificate(String sha1FingerPrint) {
        this.sha1FingerPrint = sha1FingerPrint;
    }

    public String getSha1FingerPrint() {
        return sha1FingerPrint;
    }

    public void setSha1FingerPrint(String sha1FingerPrint) {
        this.sha1FingerPrint = sha1FingerPrint;
    }
}
