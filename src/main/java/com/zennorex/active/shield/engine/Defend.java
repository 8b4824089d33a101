/*
 * Holds one flat set of check settings, such as intervals, package, certificate and Wi-Fi lists,
 * benchmark endpoints, flags and keys, and carries them across Android components as a Parcelable.
 * A caller fills a mutable Builder through its void setters, then build() hands the Builder to the
 * Defend constructor, which copies every field by reference. For transport, writeToParcel writes
 * every field in one fixed order, and the Defend(Parcel) constructor, reached through CREATOR,
 * reads them back in exactly that order. The class checks nothing itself; it only stores and moves
 * values for code that reads them through the getters.
 */
package com.zennorex.active.shield.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennorex.active.shield.engine.network.Benchmark;
import com.zennorex.active.shield.engine.network.WiFiRule;
import com.zennorex.active.shield.engine.upload.APKUploader;

import java.util.ArrayList;

/**
 * Mutable after construction: each getter returns the stored reference and each setter replaces
 * it, so arrays and the benchmark list are shared with whoever passed or fetched them.
 */
public class Defend implements Parcelable {

    private boolean forceCheck;
    private String uuid;
    private String deviceAdminReceiverClass;
    private String[] signingCertificateHash;
    /**
     * Stays null unless the Builder or setter supplies a value; a null written to the parcel also
     * reads back as null.
     */
    private String notificationActivity = null;
    private String title;
    private String subTitle;
    /**
     * The three interval fields have no default of their own here; the Builder supplies 60000 for
     * each unless it is overridden, and a parcelled copy gets whatever was written.
     */
    private long appCheckInterval;
    private long networkCheckInterval;
    private long deviceCheckInterval;
    private String[] whitelistedApps;
    private String[] whitelistedAdminPackages;
    private String[] whitelistedUnknownPackages;
    private String[] blacklistedApps;
    private String[] whitelistedCertificates;
    private String[] whitelistedSSID;
    private String[] blacklistedSSID;
    private String[] blacklistedBSSID;
    /**
     * This initializer runs before either constructor body, so the Parcel constructor falls back
     * to NONE when the stored rule name is null or matches neither ONLY_ALLOW nor DISALLOW.
     */
    private WiFiRule.BlacklistRule blacklistRule = WiFiRule.BlacklistRule.NONE;
    private String fakeWiFiData;
    private boolean detectPortScanning;
    private boolean deepPineAppleCheck;
    private boolean rougeWiFiCheck;
    private String benchmarkSecureURL;
    private String benchmarkInSecureURL;
    private String[] benchmarkCertHash;
    private String[] whitelistedNetworkCertificateHash;
    private String appInsightURL;
    private float vtScore = 0.3f;
    private int minAPILevel = -1;
    private String safetyNetAPIKey;
    /**
     * Moved with writeParcelable and readParcelable, so the APKUploader type has to be Parcelable;
     * a null uploader goes through the parcel as null.
     */
    private APKUploader apkUploader;
    private boolean checkUnknownSourceSystemApps = false;
    private boolean detectAccessibilityPermission = false;
    /**
     * Built from a Builder, this is the Builder's own list object, not a copy, so entries added
     * later through Builder.getBenchmarks() also show up here.
     */
    private ArrayList<Benchmark> benchmarks;
    private String tenant;
    private String deviceToken;
    private String signingCertificate;
    private boolean benchmarkDynamic;
    private String publicKeyForDynamicBenchmark;

    /**
     * Assigns each field straight from the Builder with no validation or copying. For example,
     * after build(), calling builder.setWhitelistedApps(newArray) does not touch this object, but
     * editing the elements of the array that was set before build() does.
     */
    public Defend(Builder builder) {

        this.forceCheck = builder.forceCheck;
        this.uuid = builder.uuid;
        this.deviceAdminReceiverClass = builder.deviceAdminReceiverClass;
        this.signingCertificateHash = builder.signingCertificateHash;
        this.notificationActivity = builder.notificationActivity;
        this.title = builder.title;
        this.subTitle = builder.subTitle;
        this.appCheckInterval = builder.appCheckInterval;
        this.networkCheckInterval = builder.networkCheckInterval;
        this.deviceCheckInterval = builder.deviceCheckInterval;
        this.whitelistedApps = builder.whitelistedApps;
        this.whitelistedAdminPackages = builder.whitelistedAdminPackages;
        this.whitelistedUnknownPackages = builder.whitelistedUnknownPackages;
        this.blacklistedApps = builder.blacklistedApps;
        this.whitelistedCertificates = builder.whitelistedCertificates;
        this.whitelistedSSID = builder.whitelistedSSID;
        this.blacklistedSSID = builder.blacklistedSSID;
        this.blacklistedBSSID = builder.blacklistedBSSID;
        this.blacklistRule = builder.blacklistRule;
        this.fakeWiFiData = builder.fakeWiFiData;
        this.detectPortScanning = builder.detectPortScanning;
        this.deepPineAppleCheck = builder.deepPineAppleCheck;
        this.rougeWiFiCheck = builder.rougeWiFiCheck;
        this.benchmarkSecureURL = builder.benchmarkSecureURL;
        this.benchmarkInSecureURL = builder.benchmarkInSecureURL;
        this.benchmarkCertHash = builder.benchmarkCertHash;
        // The order of assignments in this constructor does not matter, unlike the fixed order
        // that writeToParcel and the Parcel constructor must share.
        this.benchmarkDynamic = builder.benchmarkDynamic;
        this.publicKeyForDynamicBenchmark = builder.publicKeyForDynamicBenchmark;
        this.whitelistedNetworkCertificateHash = builder.whitelistedNetworkCertificateHash;
        this.appInsightURL = builder.appInsightURL;
        this.vtScore = builder.vtScore;
        this.minAPILevel = builder.minAPILevel;
        this.safetyNetAPIKey = builder.safetyNetAPIKey;
        this.apkUploader = builder.apkUploader;
        this.checkUnknownSourceSystemApps = builder.checkUnknownSourceSystemApps;
        this.detectAccessibilityPermission = builder.detectAccessibilityPermission;
        this.benchmarks = builder.benchmarks;
        this.tenant = builder.tenant;
        this.deviceToken = builder.deviceToken;
        this.signingCertificate = builder.signingCertificate;
    }


    public boolean isForceCheck() {
        return forceCheck;
    }


    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }


    public String getUuid() {
        return uuid;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public String getDeviceAdminReceiverClass() {
        return deviceAdminReceiverClass;
    }


    public void setDeviceAdminReceiverClass(String deviceAdminReceiverClass) {
        this.deviceAdminReceiverClass = deviceAdminReceiverClass;
    }


    /**
     * This getter and every other array getter hand out the stored array itself, so writing into
     * it changes this configuration and what a later writeToParcel sends.
     */
    public String[] getSigningCertificateHash() {
        return signingCertificateHash;
    }


    public void setSigningCertificateHash(String[] signingCertificateHash) {
        this.signingCertificateHash = signingCertificateHash;
    }


    public String getNotificationActivity() {
        return notificationActivity;
    }


    public void setNotificationActivity(String notificationActivity) {
        this.notificationActivity = notificationActivity;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getSubTitle() {
        return subTitle;
    }


    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }


    public long getAppCheckInterval() {
        return appCheckInterval;
    }


    public void setAppCheckInterval(long appCheckInterval) {
        this.appCheckInterval = appCheckInterval;
    }


    public long getNetworkCheckInterval() {
        return networkCheckInterval;
    }


    public void setNetworkCheckInterval(long networkCheckInterval) {
        this.networkCheckInterval = networkCheckInterval;
    }


    public long getDeviceCheckInterval() {
        return deviceCheckInterval;
    }


    public void setDeviceCheckInterval(long deviceCheckInterval) {
        this.deviceCheckInterval = deviceCheckInterval;
    }


    public String[] getWhitelistedApps() {
        return whitelistedApps;
    }


    public void setWhitelistedApps(String[] whitelistedApps) {
        this.whitelistedApps = whitelistedApps;
    }


    public String[] getWhitelistedAdminPackages() {
        return whitelistedAdminPackages;
    }


    public void setWhitelistedAdminPackages(String[] whitelistedAdminPackages) {
        this.whitelistedAdminPackages = whitelistedAdminPackages;
    }


    public String[] getWhitelistedUnknownPackages() {
        return whitelistedUnknownPackages;
    }


    public void setWhitelistedUnknownPackages(String[] whitelistedUnknownPackages) {
        this.whitelistedUnknownPackages = whitelistedUnknownPackages;
    }


    public String[] getBlacklistedApps() {
        return blacklistedApps;
    }


    public void setBlacklistedApps(String[] blacklistedApps) {
        this.blacklistedApps = blacklistedApps;
    }


    public String[] getWhitelistedCertificates() {
        return whitelistedCertificates;
    }


    public void setWhitelistedCertificates(String[] whitelistedCertificates) {
        this.whitelistedCertificates = whitelistedCertificates;
    }


    public String[] getWhitelistedSSID() {
        return whitelistedSSID;
    }


    public void setWhitelistedSSID(String[] whitelistedSSID) {
        this.whitelistedSSID = whitelistedSSID;
    }


    public String[] getBlacklistedSSID() {
        return blacklistedSSID;
    }


    public void setBlacklistedSSID(String[] blacklistedSSID) {
        this.blacklistedSSID = blacklistedSSID;
    }


    public String[] getBlacklistedBSSID() {
        return blacklistedBSSID;
    }


    public void setBlacklistedBSSID(String[] blacklistedBSSID) {
        this.blacklistedBSSID = blacklistedBSSID;
    }


    /**
     * Can be null only if a caller passed null to a setter; writeToParcel calls toString on it, so
     * it must be non-null before the object is parcelled.
     */
    public WiFiRule.BlacklistRule getBlacklistRule() {
        return blacklistRule;
    }


    public void setBlacklistRule(WiFiRule.BlacklistRule blacklistRule) {
        this.blacklistRule = blacklistRule;
    }


    public String getFakeWiFiData() {
        return fakeWiFiData;
    }


    public void setFakeWiFiData(String fakeWiFiData) {
        this.fakeWiFiData = fakeWiFiData;
    }


    public boolean isDetectPortScanning() {
        return detectPortScanning;
    }


    public void setDetectPortScanning(boolean detectPortScanning) {
        this.detectPortScanning = detectPortScanning;
    }

    public boolean isDeepPineAppleCheck() {
        return deepPineAppleCheck;
    }

    public void setDeepPineAppleCheck(boolean deepPineAppleCheck) {
        this.deepPineAppleCheck = deepPineAppleCheck;
    }


    public boolean isRougeWiFiCheck() {
        return rougeWiFiCheck;
    }


    public void setRougeWiFiCheck(boolean rougeWiFiCheck) {
        this.rougeWiFiCheck = rougeWiFiCheck;
    }


    public String getBenchmarkSecureURL() {
        return benchmarkSecureURL;
    }


    public void setBenchmarkSecureURL(String benchmarkSecureURL) {
        this.benchmarkSecureURL = benchmarkSecureURL;
    }


    public String getBenchmarkInSecureURL() {
        return benchmarkInSecureURL;
    }


    public void setBenchmarkInSecureURL(String benchmarkInSecureURL) {
        this.benchmarkInSecureURL = benchmarkInSecureURL;
    }


    public String[] getBenchmarkCertHash() {
        return benchmarkCertHash;
    }


    public void setBenchmarkCertHash(String[] benchmarkCertHash) {
        this.benchmarkCertHash = benchmarkCertHash;
    }


    public String[] getWhitelistedNetworkCertificateHash() {
        return whitelistedNetworkCertificateHash;
    }


    public void setWhitelistedNetworkCertificateHash(String[] whitelistedNetworkCertificateHash) {
        this.whitelistedNetworkCertificateHash = whitelistedNetworkCertificateHash;
    }


    public String getAppInsightURL() {
        return appInsightURL;
    }


    public void setAppInsightURL(String appInsightURL) {
        this.appInsightURL = appInsightURL;
    }


    public float getVtScore() {
        return vtScore;
    }


    public void setVtScore(float vtScore) {
        this.vtScore = vtScore;
    }


    /**
     * Holds -1 unless a Builder or caller set something else; nothing in this class reads or
     * interprets the value.
     */
    public int getMinAPILevel() {
        return minAPILevel;
    }


    public void setMinAPILevel(int minAPILevel) {
        this.minAPILevel = minAPILevel;
    }


    public String getSafetyNetAPIKey() {
        return safetyNetAPIKey;
    }


    public void setSafetyNetAPIKey(String safetyNetAPIKey) {
        this.safetyNetAPIKey = safetyNetAPIKey;
    }


    public APKUploader getApkUploader() {
        return apkUploader;
    }


    public void setApkUploader(APKUploader apkUploader) {
        this.apkUploader = apkUploader;
    }


    public boolean isCheckUnknownSourceSystemApps() {
        return checkUnknownSourceSystemApps;
    }


    public void setCheckUnknownSourceSystemApps(boolean checkUnknownSourceSystemApps) {
        this.checkUnknownSourceSystemApps = checkUnknownSourceSystemApps;
    }


    public boolean isDetectAccessibilityPermission() {
        return detectAccessibilityPermission;
    }


    public void setDetectAccessibilityPermission(boolean detectAccessibilityPermission) {
        this.detectAccessibilityPermission = detectAccessibilityPermission;
    }


    /**
     * Returns the live list; it may be null if the Builder's list was set to null or a null list
     * came through the parcel.
     */
    public ArrayList<Benchmark> getBenchmarks() {
        return benchmarks;
    }


    public void setBenchmarks(ArrayList<Benchmark> benchmarks) {
        this.benchmarks = benchmarks;
    }


    public String getTenant() {
        return tenant;
    }


    public void setTenant(String tenant) {
        this.tenant = tenant;
    }


    public String getDeviceToken() {
        return deviceToken;
    }


    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


    public String getSigningCertificate() {
        return signingCertificate;
    }


    public void setSigningCertificate(String signingCertificate) {
        this.signingCertificate = signingCertificate;
    }


    public boolean isBenchmarkDynamic() {
        return benchmarkDynamic;
    }


    public void setBenchmarkDynamic(boolean benchmarkDynamic) {
        this.benchmarkDynamic = benchmarkDynamic;
    }


    public String getPublicKeyForDynamicBenchmark() {
        return publicKeyForDynamicBenchmark;
    }


    public void setPublicKeyForDynamicBenchmark(String publicKeyForDynamicBenchmark) {
        this.publicKeyForDynamicBenchmark = publicKeyForDynamicBenchmark;
    }


    @Override
    public int describeContents() {
        // Zero tells the Parcelable machinery that the flattened form carries no special objects
        // such as file descriptors.
        return 0;
    }

    /**
     * Field order here is a contract with Defend(Parcel): a field added, removed or moved must
     * change at the same position in both, or every later read picks up the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.appCheckInterval);
        dest.writeLong(this.networkCheckInterval);
        dest.writeLong(this.deviceCheckInterval);
        dest.writeInt(this.minAPILevel);
        dest.writeString(this.uuid);
        dest.writeString(this.deviceAdminReceiverClass);
        dest.writeString(this.notificationActivity);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.appInsightURL);
        dest.writeString(this.safetyNetAPIKey);
        dest.writeString(this.fakeWiFiData);
        dest.writeString(this.benchmarkSecureURL);
        dest.writeString(this.benchmarkInSecureURL);
        // Stores the rule as its toString text, which the reader compares with
        // ONLY_ALLOW.toString() and DISALLOW.toString(); any other text, including NONE's, comes
        // back as NONE.
        dest.writeString(this.blacklistRule.toString());
        // writeStringArray writes a null array as a length of -1, and createStringArray turns that
        // back into null, so null lists survive the round trip as null rather than as empty
        // arrays.
        dest.writeStringArray(this.signingCertificateHash);
        dest.writeStringArray(this.whitelistedApps);
        dest.writeStringArray(this.whitelistedAdminPackages);
        dest.writeStringArray(this.whitelistedUnknownPackages);
        dest.writeStringArray(this.blacklistedApps);
        dest.writeStringArray(this.whitelistedCertificates);
        dest.writeStringArray(this.whitelistedSSID);
        dest.writeStringArray(this.blacklistedSSID);
        dest.writeStringArray(this.blacklistedBSSID);
        dest.writeStringArray(this.benchmarkCertHash);
        // The benchmark list sits between two string arrays, so the reader must call readArrayList
        // at exactly this point in the sequence.
        dest.writeList(this.benchmarks);
        dest.writeStringArray(this.whitelistedNetworkCertificateHash);
        dest.writeFloat(this.vtScore);
        // writeParcelable records the object's class name before its contents so readParcelable
        // can rebuild the right type; flags are passed through unchanged.
        dest.writeParcelable(this.apkUploader, flags);
        // Each boolean goes out as an int, 1 for true and 0 for false, because the reader rebuilds
        // it with a readInt() == 1 test.
        if (this.checkUnknownSourceSystemApps) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.detectAccessibilityPermission) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.forceCheck) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.detectPortScanning) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.deepPineAppleCheck) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.rougeWiFiCheck) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        // These three strings follow the six flag ints, so the reader must finish all six readInt
        // calls before reading tenant.
        dest.writeString(this.tenant);
        dest.writeString(this.deviceToken);
        dest.writeString(this.signingCertificate);
        // benchmarkDynamic and its public key come last; an encoder and decoder that both stop
        // before them would still agree on every earlier field.
        if (this.benchmarkDynamic) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(this.publicKeyForDynamicBenchmark);
    }

    /**
     * Rebuilds an instance by reading values in the same order writeToParcel wrote them; field
     * initializers have already run, so any field not assigned here keeps its declared default.
     */
    public Defend(Parcel in) {

        this.appCheckInterval = in.readLong();
        this.networkCheckInterval = in.readLong();
        this.deviceCheckInterval = in.readLong();
        this.minAPILevel = in.readInt();
        this.uuid = in.readString();
        this.deviceAdminReceiverClass = in.readString();
        this.notificationActivity = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.appInsightURL = in.readString();
        this.safetyNetAPIKey = in.readString();
        this.fakeWiFiData = in.readString();
        this.benchmarkSecureURL = in.readString();
        this.benchmarkInSecureURL = in.readString();
        // For example, a stored string equal to DISALLOW.toString() selects DISALLOW; a null
        // string skips both comparisons and leaves the NONE set by the initializer.
        String rule = in.readString();
        if (rule != null) {

            if (WiFiRule.BlacklistRule.ONLY_ALLOW.toString().equals(rule)) {

                this.blacklistRule = WiFiRule.BlacklistRule.ONLY_ALLOW;
            } else if (WiFiRule.BlacklistRule.DISALLOW.toString().equals(rule)) {

                this.blacklistRule = WiFiRule.BlacklistRule.DISALLOW;
            }
        }
        this.signingCertificateHash = in.createStringArray();
        this.whitelistedApps = in.createStringArray();
        this.whitelistedAdminPackages = in.createStringArray();
        this.whitelistedUnknownPackages = in.createStringArray();
        this.blacklistedApps = in.createStringArray();
        this.whitelistedCertificates = in.createStringArray();
        this.whitelistedSSID = in.createStringArray();
        this.blacklistedSSID = in.createStringArray();
        this.blacklistedBSSID = in.createStringArray();
        this.benchmarkCertHash = in.createStringArray();
        // The Benchmark class loader is passed so readArrayList can load the classes of the list
        // elements.
        this.benchmarks = in.readArrayList(Benchmark.class.getClassLoader());
        this.whitelistedNetworkCertificateHash = in.createStringArray();
        this.vtScore = in.readFloat();
        // The APKUploader class loader lets readParcelable find the class named in the parcel; a
        // null written earlier comes back as null.
        this.apkUploader = in.readParcelable(APKUploader.class.getClassLoader());
        // Only the value 1 counts as true, so a 0 or any other int gives false.
        this.checkUnknownSourceSystemApps = in.readInt() == 1;
        this.detectAccessibilityPermission = in.readInt() == 1;
        this.forceCheck = in.readInt() == 1;
        this.detectPortScanning = in.readInt() == 1;
        this.deepPineAppleCheck = in.readInt() == 1;
        this.rougeWiFiCheck = in.readInt() == 1;
        this.tenant = in.readString();
        this.deviceToken = in.readString();
        this.signingCertificate = in.readString();
        this.benchmarkDynamic = in.readInt() == 1;
        this.publicKeyForDynamicBenchmark = in.readString();
    }

    /**
     * Android looks up a static field with exactly this name to recreate Parcelable objects;
     * createFromParcel delegates entirely to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Defend createFromParcel(Parcel source) {
            return new Defend(source);
        }

        @Override
        public Defend[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // it afterwards.
            return new Defend[size];
        }
    };


    /**
     * Collects settings through void setters, which cannot be chained, and holds the defaults a
     * fresh Defend starts from; nothing here checks that values fit together before build().
     */
    public static class Builder {

        private boolean forceCheck;
        private String uuid;
        private String deviceAdminReceiverClass;
        private String[] signingCertificateHash;
        private String notificationActivity = null;
        private String title;
        private String subTitle;
        /**
         * 1000 * 60L is evaluated in long arithmetic and gives 60000; the same default applies to
         * the network and device intervals below.
         */
        private long appCheckInterval = 1000 * 60L;
        private long networkCheckInterval = 1000 * 60L;
        private long deviceCheckInterval = 1000 * 60L;
        private String[] whitelistedApps;
        private String[] whitelistedAdminPackages;
        private String[] whitelistedUnknownPackages;
        private String[] blacklistedApps;
        private String[] whitelistedCertificates;
        private String[] whitelistedSSID;
        private String[] blacklistedSSID;
        private String[] blacklistedBSSID;
        /**
         * Defaults to NONE so that writeToParcel on a built Defend has a non-null rule to call
         * toString on, unless a caller sets null.
         */
        private WiFiRule.BlacklistRule blacklistRule = WiFiRule.BlacklistRule.NONE;
        private String fakeWiFiData;
        private boolean detectPortScanning = false;
        private boolean deepPineAppleCheck = false;
        private boolean rougeWiFiCheck = false;
        private String benchmarkSecureURL;
        private String benchmarkInSecureURL;
        private String[] benchmarkCertHash;
        private String[] whitelistedNetworkCertificateHash;
        private String appInsightURL;
        /**
         * Default threshold of 0.3 passed to each built Defend unless setVtScore replaces it; no
         * range is enforced.
         */
        private float vtScore = 0.3f;
        /**
         * -1 is what a built Defend carries when setMinAPILevel is never called.
         */
        private int minAPILevel = -1;
        private String safetyNetAPIKey;
        private APKUploader apkUploader;
        private boolean checkUnknownSourceSystemApps = false;
        private boolean detectAccessibilityPermission = false;
        /**
         * Starts as an empty list, so a Defend built without touching benchmarks holds an empty,
         * non-null list that parcels and reads back as an empty list.
         */
        private ArrayList<Benchmark> benchmarks = new ArrayList<>();
        private String tenant;
        private String deviceToken;
        private String signingCertificate;
        private boolean benchmarkDynamic;
        private String publicKeyForDynamicBenchmark;


        /**
         * The only constructor, so forceCheck must be chosen up front; setForceCheck can still
         * change it before build(). super() is the Object constructor.
         */
        public Builder(boolean forceCheck) {

            super();
            this.forceCheck = forceCheck;
        }


        /**
         * The Builder has no add method, so entries are added by mutating the list this returns
         * before or after calling build().
         */
        public ArrayList<Benchmark> getBenchmarks() {
            return benchmarks;
        }


        public void setBenchmarks(ArrayList<Benchmark> benchmarks) {
            // Replaces the list held; a list the caller got from getBenchmarks, or a Defend built
            // before, keeps its entries. A null argument leaves benchmarks null, which writes and
            // reads back as null.
            this.benchmarks = benchmarks;
        }


        public boolean isCheckUnknownSourceSystemApps() {
            return checkUnknownSourceSystemApps;
        }


        public void setCheckUnknownSourceSystemApps(boolean checkUnknownSourceSystemApps) {
            this.checkUnknownSourceSystemApps = checkUnknownSourceSystemApps;
        }


        /**
         * Overrides the value given to the constructor; only the value held when build() runs is
         * copied.
         */
        public void setForceCheck(boolean forceCheck) {
            this.forceCheck = forceCheck;
        }


        public void setUuid(String uuid) {
            this.uuid = uuid;
        }


        public void setDeviceAdminReceiverClass(String deviceAdminReceiverClass) {
            this.deviceAdminReceiverClass = deviceAdminReceiverClass;
        }


        public void setSigningCertificateHash(String[] signingCertificateHash) {
            this.signingCertificateHash = signingCertificateHash;
        }


        public void setNotificationActivity(String notificationActivity) {
            this.notificationActivity = notificationActivity;
        }


        public void setTitle(String title) {
            this.title = title;
        }


        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }


        /**
         * Takes any long; zero or negative values are stored as given, with no check here.
         */
        public void setAppCheckInterval(long appCheckInterval) {
            this.appCheckInterval = appCheckInterval;
        }


        public void setNetworkCheckInterval(long networkCheckInterval) {
            this.networkCheckInterval = networkCheckInterval;
        }


        public void setDeviceCheckInterval(long deviceCheckInterval) {
            this.deviceCheckInterval = deviceCheckInterval;
        }


        public void setWhitelistedApps(String[] whitelistedApps) {
            this.whitelistedApps = whitelistedApps;
        }


        public void setWhitelistedAdminPackages(String[] whitelistedAdminPackages) {
            this.whitelistedAdminPackages = whitelistedAdminPackages;
        }


        public void setWhitelistedUnknownPackages(String[] whitelistedUnknownPackages) {
            this.whitelistedUnknownPackages = whitelistedUnknownPackages;
        }


        public void setBlacklistedApps(String[] blacklistedApps) {
            this.blacklistedApps = blacklistedApps;
        }


        public void setWhitelistedCertificates(String[] whitelistedCertificates) {
            this.whitelistedCertificates = whitelistedCertificates;
        }


        public void setWhitelistedSSID(String[] whitelistedSSID) {
            this.whitelistedSSID = whitelistedSSID;
        }


        public void setBlacklistedSSID(String[] blacklistedSSID) {
            this.blacklistedSSID = blacklistedSSID;
        }


        public void setBlacklistedBSSID(String[] blacklistedBSSID) {
            this.blacklistedBSSID = blacklistedBSSID;
        }


        /**
         * Passing null is accepted here, but the built object then needs a non-null rule before
         * writeToParcel runs, since that method calls toString on it.
         */
        public void setBlacklistRule(WiFiRule.BlacklistRule blacklistRule) {
            this.blacklistRule = blacklistRule;
        }


        public void setFakeWiFiData(String fakeWiFiData) {
            this.fakeWiFiData = fakeWiFiData;
        }


        public void setDetectPortScanning(boolean detectPortScanning) {
            this.detectPortScanning = detectPortScanning;
        }


        public void setDeepPineAppleCheck(boolean deepPineAppleCheck) {
            this.deepPineAppleCheck = deepPineAppleCheck;
        }


        public void setRougeWiFiCheck(boolean rougeWiFiCheck) {
            this.rougeWiFiCheck = rougeWiFiCheck;
        }


        public void setBenchmarkSecureURL(String benchmarkSecureURL) {
            this.benchmarkSecureURL = benchmarkSecureURL;
        }


        public void setBenchmarkInSecureURL(String benchmarkInSecureURL) {
            this.benchmarkInSecureURL = benchmarkInSecureURL;
        }


        public void setBenchmarkCertHash(String[] benchmarkCertHash) {
            this.benchmarkCertHash = benchmarkCertHash;
        }


        public void setWhitelistedNetworkCertificateHash(String[] whitelistedNetworkCertificateHash) {
            this.whitelistedNetworkCertificateHash = whitelistedNetworkCertificateHash;
        }


        public void setAppInsightURL(String appInsightURL) {
            this.appInsightURL = appInsightURL;
        }


        /**
         * Stored as given with no bounds check; a value outside 0 to 1 is passed on unchanged.
         */
        public void setVtScore(float vtScore) {
            this.vtScore = vtScore;
        }


        /**
         * No check is applied; the default of -1 is replaced by whatever value is passed.
         */
        public void setMinAPILevel(int minAPILevel) {
            this.minAPILevel = minAPILevel;
        }



        public void setSafetyNetAPIKey(String safetyNetAPIKey) {
            this.safetyNetAPIKey = safetyNetAPIKey;
        }


        /**
         * The uploader object is shared by reference with every Defend built afterwards from this
         * Builder.
         */
        public void setApkUploader(APKUploader apkUploader) {
            this.apkUploader = apkUploader;
        }


        public boolean isDetectAccessibilityPermission() {
            return detectAccessibilityPermission;
        }


        public void setDetectAccessibilityPermission(boolean detectAccessibilityPermission) {
            this.detectAccessibilityPermission = detectAccessibilityPermission;
        }


        public String getTenant() {
            return tenant;
        }


        public void setTenant(String tenant) {
            this.tenant = tenant;
        }


        public String getDeviceToken() {
            return deviceToken;
        }


        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }


        public String getSigningCertificate() {
            return signingCertificate;
        }

        public void setSigningCertificate(String signingCertificate) {
            this.signingCertificate = signingCertificate;
        }


        public boolean isBenchmarkDynamic() {
            return benchmarkDynamic;
        }


        /**
         * Copied into the built Defend and sent as the 1 or 0 int just before the public key
         * string.
         */
        public void setBenchmarkDynamic(boolean benchmarkDynamic) {
            this.benchmarkDynamic = benchmarkDynamic;
        }


        public String getPublicKeyForDynamicBenchmark() {
            return publicKeyForDynamicBenchmark;
        }


        /**
         * Sent as the last string in the parcel; null is allowed and reads back as null.
         */
        public void setPublicKeyForDynamicBenchmark(String publicKeyForDynamicBenchmark) {
            this.publicKeyForDynamicBenchmark = publicKeyForDynamicBenchmark;
        }

        /**
         * Each call creates a new Defend, but successive builds from one Builder share the same
         * arrays, uploader and benchmark list objects, so mutating one of those affects all of
         * them.
         */
        public Defend build() {

            return new Defend(this);
        }
    }


}
