/*
 * Caches malware verdicts for app files in the default Realm database, keyed by the file's SHA-256
 * hash. The static add method checks its inputs and builds an unmanaged object through the
 * setters. It then writes that object in one transaction. The three static lookups each match on
 * both the package name and the hash, and copy the fields they need into plain values before
 * closing their Realm instance. Signing certificates are stored as a list of AppSigningCertificate
 * wrappers and are exchanged with callers as string arrays.
 */
package com.zennorex.active.shield.database;

import android.util.Pair;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// 惡意樣本快取
public class MaliciousAppCache extends RealmObject{
    /**
     * Primary key, so each file hash has at most one cached record, and adding the same hash again
     * overwrites the earlier record.
     */
    @PrimaryKey
    private String fileSHA256;

    private String packageName;
    private String convictedBy;
    private RealmList<AppSigningCertificate> realAppCertificate;

    /**
     * Stored exactly as given; nothing here checks that the positive count stays within the total.
     */
    private int vtPositive;
    private int vtTotal;
    private String category;
    private String description;

    public MaliciousAppCache(){
        realAppCertificate = new RealmList<AppSigningCertificate>();
    }

    public MaliciousAppCache(String packetName){
        realAppCertificate = new RealmList<AppSigningCertificate>();
        packageName = packetName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Copies each wrapped certificate string into a new array in list order; an empty list yields
     * null rather than an empty array, so callers must check for null.
     */
    public String[] getRealAppCertificate() {
        String[] result;

        if(realAppCertificate.size() > 0)
        {
            result = new String[realAppCertificate.size()];

            for (int i = 0; i < realAppCertificate.size(); i++) {
                result[i] = realAppCertificate.get(i).getSigningCertificate();
            }
        }else {
            result = null;
        }

        return result;
    }

    /**
     * Appends to the current list without clearing it, so calling twice with {"a","b"} leaves four
     * entries; a null array is ignored.
     */
    public void setRealAppCertificate(String[] realAppCertificates) {
        if(realAppCertificates != null) {
            for (String item : realAppCertificates) {
                realAppCertificate.add(new AppSigningCertificate(item));
            }
        }
    }

    public String getConvictedBy() {
        return convictedBy;
    }

    public void setConvictedBy(String convictedBy) {
        this.convictedBy = convictedBy;
    }

    public String getFileSHA256() {
        return fileSHA256;
    }

    public void setFileSHA256(String fileSHA256) {
        this.fileSHA256 = fileSHA256;
    }

    public int getVtPositive() {
        return vtPositive;
    }

    public void setVtPositive(int vtPositive) {
        this.vtPositive = vtPositive;
    }

    public int getVtTotal() {
        return vtTotal;
    }

    public void setVtTotal(int vtTotal) {
        this.vtTotal = vtTotal;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns false without opening the database when the package name or hash is null or empty.
     * convictedBy must not be null because toString is called on it, and its text is later read
     * back with ConvictedBy.valueOf. Certificates, category and description may be null.
     */
    public static boolean AddMaliciousAppCache(String packageName, String[] realAppCertificates, String fileSHA256, int vtPositive, int vtTotal, ConvictedBy convictedBy, String category, String description)
    {
        if(packageName == null
                || packageName.isEmpty()
                || fileSHA256 == null
                || fileSHA256.isEmpty()){
            return false;
        }

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        // 建立樣本檔案類別
        MaliciousAppCache maliciousAppCache = new MaliciousAppCache(packageName);
        maliciousAppCache.setRealAppCertificate(realAppCertificates);
        maliciousAppCache.setFileSHA256(fileSHA256);
        maliciousAppCache.setVtPositive(vtPositive);
        maliciousAppCache.setVtTotal(vtTotal);
        maliciousAppCache.setConvictedBy(convictedBy.toString());
        maliciousAppCache.setCategory(category);
        maliciousAppCache.setDescription(description);

        // Inserts a new record or replaces the one with the same hash; the call must run between
        // beginTransaction and commitTransaction.
        realm.copyToRealmOrUpdate(maliciousAppCache);

        realm.commitTransaction();
        realm.close();

        return true;
    }

    public static Pair<int[], ConvictedBy> GetVTResult(String packageName, String fileSHA256)
    {
        Realm realm = Realm.getDefaultInstance();
        // Both fields must match, so a hash cached under a different package name gives no hit and
        // the method returns null.
        MaliciousAppCache maliciousAppCache = realm.where(MaliciousAppCache.class).equalTo("packageName", packageName).equalTo("fileSHA256", fileSHA256).findFirst();

        if(maliciousAppCache != null) {
            // Holds the positive and total counts in that order, e.g. {5, 60}; valueOf throws if
            // the stored text is not a ConvictedBy constant name.
            int[] result =
                    {
                            maliciousAppCache.getVtPositive(),
                            maliciousAppCache.getVtTotal()
                    };

            // 關閉 Realm 前讀取所有欄位
            Pair<int[], ConvictedBy> pair = new Pair<int[], ConvictedBy>(result, ConvictedBy.valueOf(maliciousAppCache.getConvictedBy()));
            realm.close();
            return pair;
        }

        realm.close();
        return null;
    }

    public static ConvictedBy GetConvictedBy(String packageName, String fileSHA256)
    {
        Realm realm = Realm.getDefaultInstance();
        MaliciousAppCache maliciousAppCache = realm.where(MaliciousAppCache.class).equalTo("packageName", packageName).equalTo("fileSHA256", fileSHA256).findFirst();

        ConvictedBy convictedBy;

        if(maliciousAppCache !=  null) {
            // Fails the same way as GetVTResult if the stored text does not name a ConvictedBy
            // constant; a missing record gives null.
            convictedBy = ConvictedBy.valueOf(maliciousAppCache.getConvictedBy());
        }else{
            convictedBy = null;
        }

        realm.close();
        return convictedBy;
    }

    public static Pair<String, String> GetConvictedCategoryAndDescription(String packageName, String fileSHA256)
    {
        // Starts as a pair of nulls, so a missing record yields (null, null) instead of null,
        // unlike the other two lookups.
        Pair<String, String> result = new Pair<>(null, null);

        Realm realm = Realm.getDefaultInstance();
        MaliciousAppCache maliciousAppCache = realm.where(MaliciousAppCache.class).equalTo("packageName", packageName).equalTo("fileSHA256", fileSHA256).findFirst();

        if(maliciousAppCache !=  null) {
            result = new Pair<>(maliciousAppCache.getCategory(), maliciousAppCache.getDescription());
        }

        realm.close();
        return result;
    }
}
