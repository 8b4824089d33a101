/*
 * Caches the expected signing certificates of apps in the default Realm database, keyed by package
 * name. The add method writes a record holding the given certificates. GetCertificate reads them
 * back as a string array, copying the values before the Realm instance is closed.
 */
package com.zennorex.active.shield.database;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RepackagedAppCache extends RealmObject {
    /**
     * Primary key, so each package has at most one record and a later add for the same package
     * replaces it.
     */
    @PrimaryKey
    private String packageName;
    /**
     * The add method never sets this, so records it creates keep a null value.
     */
    private String convictedBy;
    private RealmList<AppSigningCertificate> realAppCertificate;

    public RepackagedAppCache(){
        realAppCertificate = new RealmList<AppSigningCertificate>();
    }

    public RepackagedAppCache(String packetName){
        realAppCertificate = new RealmList<AppSigningCertificate>();
        packageName = packetName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getConvictedBy() {
        return convictedBy;
    }

    public void setConvictedBy(String convictedBy) {
        this.convictedBy = convictedBy;
    }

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

    public void setRealAppCertificate(String[] realAppCertificates) {

        if(realAppCertificates != null) {
            for (String item : realAppCertificates) {
                realAppCertificate.add(new AppSigningCertificate(item));
            }
        }
    }

    /**
     * Returns false with no write unless there is a non-empty package name and at least one
     * certificate. A valid call stores a fresh object through copyToRealmOrUpdate, replacing any
     * record for the same package along with its certificate list.
     */
    public static boolean AddRepackagedAppCache(String packageName, String[] realAppCertificates)
    {
        if(packageName == null
                || packageName.isEmpty()
                || realAppCertificates == null
                || realAppCertificates.length < 1){
            return false;
        }

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        // 建立快取物件
        RepackagedAppCache repackagedAppCache = new RepackagedAppCache(packageName);
        repackagedAppCache.setRealAppCertificate(realAppCertificates);

        realm.copyToRealmOrUpdate(repackagedAppCache);

        realm.commitTransaction();
        realm.close();

        return true;
    }

    public static String[] GetCertificate(String packageName)
    {
        Realm realm = Realm.getDefaultInstance();
        RepackagedAppCache repackagedAppCache = realm.where(RepackagedAppCache.class).equalTo("packageName", packageName).findFirst();

        String[] result;

        // Returns null when the package has no record or its certificate list is empty; otherwise
        // each string is copied out in list order before the Realm is closed.
        if(repackagedAppCache != null && repackagedAppCache.realAppCertificate != null && repackagedAppCache.realAppCertificate.size() > 0)
        {
            result = new String[repackagedAppCache.realAppCertificate.size()];

            for (int i = 0; i < repackagedAppCache.realAppCertificate.size(); i++) {
                result[i] = repackagedAppCache.realAppCertificate.get(i).getSigningCertificate();
            }

        }else{
            result = null;
        }

        realm.close();

        return result;
    }
}
