// Stand-in for com.jaredrummler:apk-parser's DexClass (not served): one class defined in a dex file.
package com.jaredrummler.apkparser.model;

public class DexClass {
    /** Type descriptor, e.g. "Lcom/example/Main;". */
    public final String classType;
    public final String superClass;

    public DexClass(String classType, String superClass) {
        this.classType = classType;
        this.superClass = superClass;
    }
}
