// Stand-in for com.jaredrummler:apk-parser's AndroidManifest (not served): an APK's decoded manifest.
package com.jaredrummler.apkparser.model;

public class AndroidManifest {
    public final String xml;

    public AndroidManifest(String xml) {
        this.xml = xml;
    }
}
