/*
 * Carries a pin URL, a set of SHA strings and a raw response between Android components as a
 * Parcelable. The two constructor values are supplied up front, while the raw response stays null
 * until its setter is called; the array getter returns the stored reference itself.
 */
package com.zennorex.active.shield.engine.network;

import android.os.Parcel;
import android.os.Parcelable;

public class Benchmark implements Parcelable {
    private String pinURL;
    private String[] shaValues;
    private String rawConstantResponse;

    public Benchmark(String pinURL, String[] shaValues) {
        this.pinURL = pinURL;
        this.shaValues = shaValues;
    }

    public String getPinURL() {
        return pinURL;
    }

    public void setPinURL(String pinURL) {
        this.pinURL = pinURL;
    }

    public String[] getShaValues() {
        return shaValues;
    }

    public void setShaValues(String[] shaValues) {
        this.shaValues = shaValues;
    }

    public String getRawConstantResponse() {
        return rawConstantResponse;
    }

    public void setRawConstantResponse(String rawConstantResponse) {
        this.rawConstantResponse = rawConstantResponse;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (string, string array, string) must match the read order in
        // createFromParcel; changing one without the other shifts every field.
        dest.writeString(this.pinURL);
        dest.writeStringArray(this.shaValues);
        dest.writeString(this.rawConstantResponse);
    }

    public static final Creator<Benchmark> CREATOR = new Creator<Benchmark>() {
        @Override
        public Benchmark createFromParcel(Parcel source) {
            Benchmark benchmark = new Benchmark(source.readString(), source.createStringArray());
            benchmark.setRawConstantResponse(source.readString());
            return benchmark;
        }

        @Override
        public Benchmark[] newArray(int size) {
            return new Benchmark[size];
        }
    };
}
