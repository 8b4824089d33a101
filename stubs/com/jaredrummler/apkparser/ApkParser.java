// Stand-in for com.jaredrummler:apk-parser's ApkParser (not served): hands on to the served
// net.dongliu:apk-parser for the manifest, the signing certificate and the dex files.
package com.jaredrummler.apkparser;

import android.content.pm.ApplicationInfo;

import com.jaredrummler.apkparser.model.AndroidManifest;
import com.jaredrummler.apkparser.model.ApkMeta;
import com.jaredrummler.apkparser.model.CertificateMeta;
import com.jaredrummler.apkparser.model.DexClass;
import com.jaredrummler.apkparser.model.DexInfo;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.parser.DexParser;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ApkParser {
    private final File apk;

    /** Opens the APK once so that a file that is no zip fails here; each call below reopens it. */
    private ApkParser(File apk) throws IOException {
        this.apk = apk;
        new ApkFile(apk).close();
    }

    public static ApkParser create(ApplicationInfo applicationInfo) throws IOException {
        return create(applicationInfo.sourceDir);
    }

    public static ApkParser create(String apkPath) throws IOException {
        return new ApkParser(new File(apkPath));
    }

    public ApkMeta getApkMeta() throws IOException {
        try (ApkFile apkFile = new ApkFile(apk)) {
            return new ApkMeta(apkFile.getApkMeta().getPackageName());
        }
    }

    /** The decoded (plain XML) AndroidManifest.xml. */
    public AndroidManifest getAndroidManifest() throws IOException {
        try (ApkFile apkFile = new ApkFile(apk)) {
            return new AndroidManifest(apkFile.getManifestXml());
        }
    }

    /** The first signer's certificate (DER-encoded X.509) from the APK's v1 signature. */
    public CertificateMeta getCertificateMeta() throws IOException, javax.security.cert.CertificateException {
        List<net.dongliu.apk.parser.bean.CertificateMeta> metas;
        try (ApkFile apkFile = new ApkFile(apk)) {
            metas = apkFile.getCertificateMetaList();
        } catch (java.security.cert.CertificateException e) {
            throw new javax.security.cert.CertificateException(e.getMessage());
        }
        if (metas == null || metas.isEmpty()) {
            throw new javax.security.cert.CertificateException("APK has no v1 signing certificate");
        }
        return new CertificateMeta(metas.get(0).getData());
    }

    /** Each call above closes the file it opened, so nothing is left to release. */
    public void close() {
    }

    /** One entry per dex file: classes.dex, classes2.dex, ... */
    public List<DexInfo> getDexInfos() throws IOException {
        List<DexInfo> dexInfos = new ArrayList<>();
        try (ApkFile apkFile = new ApkFile(apk)) {
            for (int i = 1; ; i++) {
                String name = i == 1 ? "classes.dex" : "classes" + i + ".dex";
                byte[] data = apkFile.getFileData(name);
                if (data == null) {
                    break;
                }
                net.dongliu.apk.parser.bean.DexClass[] parsed = new DexParser(ByteBuffer.wrap(data)).parse();
                DexClass[] classes = new DexClass[parsed.length];
                for (int c = 0; c < parsed.length; c++) {
                    classes[c] = new DexClass(parsed[c].getClassType(), parsed[c].getSuperClass());
                }
                dexInfos.add(new DexInfo(name, classes));
            }
        }
        return dexInfos;
    }
}
