package com.zennorex.active.shield.engine.api;

import com.google.gson.annotations.SerializedName;

/**
 * One insight source of an app: asked for by name, answered with the source's raw result text.
 */
public class InsightSource {
    public enum NameEnum {
        @SerializedName("googleplayprocessor")
        GOOGLEPLAYPROCESSOR,

        @SerializedName("virustotal")
        VIRUSTOTAL,

        @SerializedName("deepthinker")
        DEEPTHINKER
    }

    @SerializedName("name")
    private NameEnum name;

    /**
     * When true the service only reads what it already has and starts no new analysis.
     */
    @SerializedName("read_only")
    private Boolean readOnly;

    @SerializedName("result")
    private String result;

    public NameEnum getName() {
        return name;
    }

    public void setName(NameEnum name) {
        this.name = name;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getResult() {
        return result;
    }
}
