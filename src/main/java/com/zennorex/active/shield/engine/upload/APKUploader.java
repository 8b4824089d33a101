/*
 * Holds the values an upload needs and passes them between Android components as a Parcelable.
 * These are user, device and tenant identifiers, a bucket, an identity group (account, identity
 * pool, two roles, region) and an endpoint group (endpoint, access key, secret key). Instances
 * come only from Builder, whose build copies every builder field through the private constructor;
 * the getters and setters then read or change them. The two grouped builder calls take the same
 * values, in the same order, as the two S3Uploader constructors. writeToParcel writes the twelve
 * strings in one fixed order, and CREATOR reads them back in that same order.
 */
package com.zennorex.active.shield.engine.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class APKUploader implements Parcelable {

    /**
     * Rebuilds an instance by reading the strings in exactly the order writeToParcel writes them.
     * Every entry is a plain string, so reordering either side without the other would put values
     * into the wrong fields without any error.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public APKUploader createFromParcel(Parcel in) {

            Builder b = new Builder();
            // Device is read before user because writeToParcel writes deviceID first, even though
            // the fields are declared with userID first.
            b.withDevice(in.readString());
            b.withUser(in.readString());
            b.withTenant(in.readString());
            b.bucket(in.readString());
            b.accountId(in.readString());
            b.identityPool(in.readString());
            b.unAuthenticatedRole(in.readString());
            b.authenticatedRole(in.readString());
            b.region(in.readString());
            b.endpoint(in.readString());
            b.accessKey(in.readString());
            b.secretKey(in.readString());

            // Going through build yields a new object with the same twelve values, and a null
            // written by writeString comes back as null.
            return b.build();
        }

        // Required by Parcelable.Creator; the array's entries start out null.
        public APKUploader[] newArray(int size) {
            return new APKUploader[size];
        }
    };
    private String userID;
    private String deviceID;
    private String tenant;
    private String bucket;

    private String accountId;
    private String identityPool;
    private String unAuthenticatedRole;
    private String authenticatedRole;
    private String region;

    /**
     * These three are the values hostedS3Credentials sets. Region is shared with the identity
     * group above.
     */
    private String endpoint;
    private String accessKey;
    private String secretKey;

    // All constructor paramters in one.
    private APKUploader(Builder builder) {
        this.userID = builder.userID;
        this.deviceID = builder.deviceID;
        this.tenant = builder.tenant;
        this.bucket = builder.bucket;

        this.accountId = builder.accountId;
        this.identityPool = builder.identityPool;
        this.unAuthenticatedRole = builder.unAuthenticatedRole;
        this.authenticatedRole = builder.authenticatedRole;
        this.region = builder.region;
        this.endpoint = builder.endpoint;

        this.accessKey = builder.accessKey;
        this.secretKey = builder.secretKey;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getIdentityPool() {
        return identityPool;
    }

    public void setIdentityPool(String identityPool) {
        this.identityPool = identityPool;
    }

    public String getUnAuthenticatedRole() {
        return unAuthenticatedRole;
    }

    public void setUnAuthenticatedRole(String unAuthenticatedRole) {
        this.unAuthenticatedRole = unAuthenticatedRole;
    }

    public String getAuthenticatedRole() {
        return authenticatedRole;
    }

    public void setAuthenticatedRole(String authenticatedRole) {
        this.authenticatedRole = authenticatedRole;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // This order is a format shared with CREATOR. A new field must be appended at the same
        // position in both places. flags is ignored.
        out.writeString(this.deviceID);
        out.writeString(this.userID);
        out.writeString(this.tenant);
        out.writeString(this.bucket);
        out.writeString(this.accountId);
        out.writeString(this.identityPool);
        out.writeString(this.unAuthenticatedRole);
        out.writeString(this.authenticatedRole);
        out.writeString(this.region);
        out.writeString(this.endpoint);
        out.writeString(this.accessKey);
        out.writeString(this.secretKey);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor; every value is a string.
        return 0;
    }

    /**
     * Every field starts null and stays null unless set, and build does no checks, so an uploader
     * can be built with any values missing. Each chainable method returns this, and a later call
     * for the same field overwrites an earlier one.
     */
    public static class Builder {
        private String userID;
        private String deviceID;
        private String tenant;
        private String bucket;
        private String accountId;
        private String identityPool;
        private String unAuthenticatedRole;
        private String authenticatedRole;
        private String region;
        private String endpoint;
        private String accessKey;
        private String secretKey;


        public Builder() {
        }

        public Builder withUser(String user) {
            this.userID = user;
            return this;
        }

        public Builder withDevice(String device) {
            this.deviceID = device;
            return this;
        }

        public Builder withTenant(String tenant) {
            this.tenant = tenant;
            return this;
        }

        public Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder identityPool(String identityPool) {
            this.identityPool = identityPool;
            return this;
        }

        public Builder unAuthenticatedRole(String unAuthenticatedRole) {
            this.unAuthenticatedRole = unAuthenticatedRole;
            return this;
        }

        public Builder authenticatedRole(String authenticatedRole) {
            this.authenticatedRole = authenticatedRole;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder accessKey(String key) {
            this.accessKey = key;
            return this;
        }

        public Builder secretKey(String key) {
            this.secretKey = key;
            return this;
        }

        /**
         * These getter and setter pairs touch the same fields as the chainable endpoint, accessKey
         * and secretKey methods.
         */
        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        /**
         * Sets the five identity values in one call. Region is also written by
         * hostedS3Credentials, so whichever runs last decides it. For example, s3Credentials(...,
         * "eu-west-1") followed by hostedS3Credentials(..., "us-east-1") leaves region as
         * "us-east-1".
         */
        public Builder s3Credentials(String accountId, String identityPool, String unAuthenticatedRole, String authenticatedRole, String region) {
            this.accountId = accountId;
            this.identityPool = identityPool;
            this.unAuthenticatedRole = unAuthenticatedRole;
            this.authenticatedRole = authenticatedRole;
            this.region = region;
            return this;
        }

        /**
         * Leaves the identity fields untouched, so values set earlier by s3Credentials stay in the
         * built object alongside these.
         */
        public Builder hostedS3Credentials(String endpoint, String accessKey, String secretKey, String region) {
            this.endpoint = endpoint;
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.region = region;
            return this;
        }

        /**
         * Each call makes a new APKUploader from the builder's current values. The builder can be
         * changed and built again without affecting objects already built.
         */
        public APKUploader build() {
            return new APKUploader(this);
        }
    }
}
