// Stand-in for the Poseidon VPN SDK's firewall.ValidatorResult (native VPN SDK, not served): which domain,
// IP and country of a flow matched a netflow profile. Sent as the "validation_result" extra of the
// "com.belbefen.poseidon.netflow_network" broadcast.
package com.belbefen.poseidon.firewall;

import android.os.Parcel;
import android.os.Parcelable;

public class ValidatorResult implements Parcelable {
    private final String matchingDomain;
    private final String matchingIp;
    private final String matchingCountry;

    public ValidatorResult(String matchingDomain, String matchingIp, String matchingCountry) {
        this.matchingDomain = matchingDomain;
        this.matchingIp = matchingIp;
        this.matchingCountry = matchingCountry;
    }

    public String getMatchingDomain() {
        return matchingDomain;
    }

    public String getMatchingIp() {
        return matchingIp;
    }

    public String getMatchingCountry() {
        return matchingCountry;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matchingDomain);
        dest.writeString(matchingIp);
        dest.writeString(matchingCountry);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ValidatorResult> CREATOR = new Creator<ValidatorResult>() {
        @Override
        public ValidatorResult createFromParcel(Parcel source) {
            return new ValidatorResult(source.readString(), source.readString(), source.readString());
        }

        @Override
        public ValidatorResult[] newArray(int size) {
            return new ValidatorResult[size];
        }
    };
}
