/*
 * A plain data holder that Gson fills by the four @SerializedName keys and that a Parcel carries
 * as one string followed by three string arrays. writeToParcel writes them, and
 * CREATOR.createFromParcel reads them back in the same order; DLPPolicy's typed-array calls use it
 * for each element.
 */
package com.belbefen.poseidon.traffic.endpoint.policy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A named netflow profile: the domains, IPs and country codes the traffic rule applies to. Gson reads
 * it inside VPNPolicy's "profiles" with the same keys the netflow policy feed uses.
 */
public class Profile implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String[] url;

    @SerializedName("ip")
    private String[] ip;

    @SerializedName("country")
    private String[] country;

    public Profile() {

    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String[] getUrl() { return url; }
    public void setUrl(String[] url) { this.url = url; }

    public String[] getIp() { return ip; }
    public void setIp(String[] ip) { this.ip = ip; }

    public String[] getCountry() { return country; }
    public void setCountry(String[] country) { this.country = country; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this order.
        dest.writeString(name);
        // Null arrays pass through writeStringArray and come back from createStringArray as null,
        // so readers must still check for null.
        dest.writeStringArray(url);
        dest.writeStringArray(ip);
        dest.writeStringArray(country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }

        @Override
        public Profile createFromParcel(Parcel source) {
            Profile profile = new Profile();
            // Each read consumes the next value; swapping two reads here without swapping the
            // writes would put the ip list into url and shift the rest.
            profile.setName(source.readString());
            profile.setUrl(source.createStringArray());
            profile.setIp(source.createStringArray());
            profile.setCountry(source.createStringArray());
            return profile;
        }
    };
}
