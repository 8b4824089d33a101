/*
 * Wraps the app list of the bulk add. addApplicationsItem creates the list on first use and
 * returns this, so calls chain.
 */
package com.zennorex.active.shield.engine.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request and reply body of the App-Insight bulk add.
 */
public class AppList {
    /**
     * Null until the first add. Gson, as ApiClient builds it, then omits the "applications" key
     * entirely.
     */
    @SerializedName("applications")
    private List<AppWithInsight> applications = null;

    public AppList addApplicationsItem(AppWithInsight applicationsItem) {
        if (this.applications == null) {
            this.applications = new ArrayList<>();
        }
        this.applications.add(applicationsItem);
        return this;
    }

    public List<AppWithInsight> getApplications() {
        // Null when nothing was added or the reply had no "applications" key.
        return applications;
    }
}
