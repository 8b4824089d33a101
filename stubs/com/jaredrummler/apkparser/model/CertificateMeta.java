// Stand-in for com.jaredrummler:apk-parser's CertificateMeta (not served): a signer's certificate.
package com.jaredrummler.apkparser.model;

public class CertificateMeta {
    /** DER-encoded X.509 certificate. */
    public final byte[] data;

    public CertificateMeta(byte[] data) {
        this.data = data;
    }
}
