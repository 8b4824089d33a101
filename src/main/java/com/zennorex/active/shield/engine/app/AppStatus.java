package com.zennorex.active.shield.engine.app;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Engine realm record of a side-loaded app binary sent for analysis: the upload's transfer id
 * while it runs and the remote URL once it is done. The binary's SHA-256 is the key.
 */
public class AppStatus extends RealmObject {

    @PrimaryKey
    private String fileSha256;
    private String appId;
    private String packageName;
    private String remoteUrl;
    private int transferId;

    /**
     * Realm needs this no-argument constructor.
     */
    public AppStatus() {
    }

    public AppStatus(String packageName, String fileSha256) {
        this.packageName = packageName;
        this.fileSha256 = fileSha256;
    }

    public String getFileSha256() {
        return fileSha256;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    /**
     * The same binary of the same package, whatever its upload state.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppStatus)) {
            return false;
        }
        AppStatus that = (AppStatus) obj;
        return (packageName != null ? packageName.equals(that.packageName) : that.packageName == null)
                && (fileSha256 != null ? fileSha256.equals(that.fileSha256) : that.fileSha256 == null);
    }

    @Override
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        return 31 * result + (fileSha256 != null ? fileSha256.hashCode() : 0);
    }
}
