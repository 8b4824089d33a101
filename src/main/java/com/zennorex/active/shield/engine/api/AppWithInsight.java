package com.zennorex.active.shield.engine.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One app as App-Insight knows it: its identity and the insight sources asked for or answered.
 */
public class AppWithInsight {
    public enum PlatformEnum {
        @SerializedName("android")
        ANDROID
    }

    @SerializedName("bundle_id")
    private String bundleId;

    @SerializedName("platform")
    private PlatformEnum platform;

    @SerializedName("sha256")
    private String sha256;

    @SerializedName("version")
    private String version;

    @SerializedName("binary_url")
    private String binaryUrl;

    /**
     * Starts empty, so a reply without sources reads as an app with none.
     */
    @SerializedName("sources")
    private List<InsightSource> sources = new ArrayList<>();

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setPlatform(PlatformEnum platform) {
        this.platform = platform;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBinaryUrl(String binaryUrl) {
        this.binaryUrl = binaryUrl;
    }

    public AppWithInsight addSourcesItem(InsightSource sourcesItem) {
        this.sources.add(sourcesItem);
        return this;
    }

    public List<InsightSource> getSources() {
        return sources;
    }
}
