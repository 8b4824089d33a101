/*
 * Holds what is known about one installed package: identity, version, signing-certificate and APK
 * hashes, install flags, icon, parsed DEX classes and manifest. It can cross process boundaries
 * through Parcelable. One of the constructors sets the package name, and setters fill in the rest.
 * The Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * with booleans carried as the ints 1 or 0. In equals and hashCode, identity rests on the APK
 * SHA-256 when one is set, and otherwise on the package name.
 */
package com.zennorex.active.shield.engine.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaredrummler.apkparser.model.AndroidManifest;
import com.jaredrummler.apkparser.model.DexClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App implements Parcelable {


    /**
     * Uid belonging to App
     */
    private int mUid;
    /**
     * Package name of the App
     */
    private String mPackageName;
    /**
     * Name belonging to the App ex TicTacToe
     */
    private String mName = null;
    /**
     * Version name of the app ex 1.0.0.1
     */
    private String mVersionName;
    /**
     * Version code of App ex 1
     */
    private String mVersionCode;
    /**
     * Package name of the installer of the App
     */
    private String mInstallationSource;
    /**
     * On Device Binary Location e.g 023940454409.apk
     */
    private String mOnDeiceBinaryLocation;
    /**
     * BinaryUrl used for cloud location e.g https://files.example/023940454409.apk
     */
    private String mBinaryURL;
    /**
     * SHA-1 hashes of the signing certificates
     */
    private String[] mCertificateHash;
    /**
     * SHA-256 hash of the On Device Binary
     */
    private String mSHA256;
    /**
     * meta information
     */
    private boolean isSystemApp = false;
    /**
     * meta information
     */
    private boolean isPreloaded = false;
    /**
     * DEX classes
     */
    private List<DexClass> dexClasses = new ArrayList<>();
    /**
     * Installed Application (user setting)
     */
    private boolean isInstalled = false;

    /**
     * Holds -1 until setFirstTimeInstallation is called.
     */
    private long firstTimeInstallation = -1L;

    /**
     * Carried through the parcel with writeParcelable, so a null icon reads back as null.
     */
    public Bitmap icon;


    private AndroidManifest androidManifest;

    public App(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    /**
     * The version argument is stored as the version code, not the version name.
     */
    public App(String packageName, String version) {
        this.mPackageName = packageName;
        this.mVersionCode = version;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored on the other, or every later value shifts. Installation source, first install time,
     * DEX classes and manifest are not in the parcel, so a rebuilt copy holds null, -1, an empty
     * list and null for them.
     */
    public App(android.os.Parcel parcel) {
        mPackageName = parcel.readString();
        mName = parcel.readString();
        mVersionName = parcel.readString();
        mVersionCode = parcel.readString();
        mSHA256 = parcel.readString();
        mUid = parcel.readInt();
        mCertificateHash = parcel.createStringArray();
        mOnDeiceBinaryLocation = parcel.readString();
        mBinaryURL = parcel.readString();
        // Each flag comes back true only for the int 1; any other value gives false.
        isSystemApp = parcel.readInt() == 1;
        isPreloaded = parcel.readInt() == 1;
        isInstalled = parcel.readInt() == 1;
        // Uses this class's loader to find the Bitmap creator.
        icon = (Bitmap) parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeString(mPackageName);
        out.writeString(mName);
        out.writeString(mVersionName);
        out.writeString(mVersionCode);
        out.writeString(mSHA256);
        out.writeInt(mUid);
        // writeStringArray accepts null and createStringArray returns null for it, so a missing
        // certificate list survives the round trip.
        out.writeStringArray(mCertificateHash);
        out.writeString(mOnDeiceBinaryLocation);
        out.writeString(mBinaryURL);
        // Booleans go out as 1 or 0 because the constructor decodes them with == 1.
        if (isSystemApp) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        if (isPreloaded) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        if (isInstalled) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        out.writeParcelable(icon, flags);
    }

    /**
     * Android uses this creator to rebuild App objects and arrays from a Parcel; createFromParcel
     * routes into the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public App createFromParcel(android.os.Parcel in) {
            return new App(in);
        }

        public App[] newArray(int size) {
            return new App[size];
        }
    };

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getInstallationSource() {
        return mInstallationSource;
    }

    public void setInstallationSource(String installationSource) {
        this.mInstallationSource = installationSource;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

    public boolean isPreloaded() {
        return isPreloaded;
    }

    public void setPreloaded(boolean preloaded) {
        isPreloaded = preloaded;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getOnDeiceBinaryLocation() {
        return mOnDeiceBinaryLocation;
    }

    public void setOnDeiceBinaryLocation(String onDeiceBinaryLocation) {
        this.mOnDeiceBinaryLocation = onDeiceBinaryLocation;
    }

    public String getBinaryURL() {
        return mBinaryURL;
    }

    public void setBinaryURL(String binaryURL) {
        this.mBinaryURL = binaryURL;
    }

    /**
     * Returns the live list, so a caller's changes affect this App.
     */
    public List<DexClass> getDexClasses() {
        return dexClasses;
    }

    /**
     * Appends rather than replaces, so calling it once per DEX file of an APK gathers all their
     * classes; cleanDexClasses empties the list again.
     */
    public void addDexClasses(DexClass[] dexClass) {
        this.dexClasses.addAll(Arrays.asList(dexClass));
    }

    public void cleanDexClasses() {
        this.dexClasses.clear();
    }

    /**
     * When this App has a package name, a set SHA-256 decides equality; otherwise the package
     * names decide. For example, two entries for package a.b with hashes x and y differ, while the
     * same two without hashes are equal. An App whose package name is null equals only another App
     * whose package name is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof App)) {
            return false;
        }
        App that = (App) obj;

        if (this.mPackageName != null) {
            return (this.mSHA256 != null) ? this.mSHA256.equals(that.getSHA256()) : this.mPackageName.equals(that.getPackageName());
        } else {
            return that.getPackageName() == null;
        }
    }

    /**
     * Follows the same choice as equals: 0 for a null package name, else the hash of the SHA-256
     * text when set, else the hash of the package name.
     */
    @Override
    public int hashCode() {
        if (mPackageName == null) {
            return 0;
        }
        return (mSHA256 != null) ? mSHA256.hashCode() : mPackageName.hashCode();
    }

    /**
     * Gives only the package name, so lists and logs of Apps show package names.
     */
    @Override
    public String toString() {
        return mPackageName;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }

    public String getSHA256() {
        return mSHA256;
    }

    public void setSHA256(String sha256) {
        this.mSHA256 = sha256;
    }

    public String[] getCertificateHash() {
        return mCertificateHash;
    }

    public void setCertificateHash(String[] certificateHash) {
        this.mCertificateHash = certificateHash;
    }

    public AndroidManifest getAndroidManifest() {
        return androidManifest;
    }

    public void setAndroidManifest(AndroidManifest androidManifest) {
        this.androidManifest = androidManifest;
    }

    public long getFirstTimeInstallation() {
        return firstTimeInstallation;
    }

    public void setFirstTimeInstallation(long firstTimeInstallation) {
        this.firstTimeInstallation = firstTimeInstallation;
    }
}
