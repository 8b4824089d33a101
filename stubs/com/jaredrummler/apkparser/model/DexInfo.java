// Stand-in for com.jaredrummler:apk-parser's DexInfo (not served): one dex file of an APK and its classes.
package com.jaredrummler.apkparser.model;

public class DexInfo {
    public final String dexPath;
    public final DexClass[] classes;

    public DexInfo(String dexPath, DexClass[] classes) {
        this.dexPath = dexPath;
        this.classes = classes;
    }
}
