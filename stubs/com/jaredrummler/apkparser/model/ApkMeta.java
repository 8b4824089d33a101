// Stand-in for com.jaredrummler:apk-parser's ApkMeta (not served): the APK's manifest facts the code reads.
package com.jaredrummler.apkparser.model;

public class ApkMeta {
    public final String packageName;

    public ApkMeta(String packageName) {
        this.packageName = packageName;
    }
}
