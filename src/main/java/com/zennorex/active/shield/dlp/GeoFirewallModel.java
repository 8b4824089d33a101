package com.zennorex.active.shield.dlp;

import android.graphics.Bitmap;

/**
 * One row of the geo firewall tab: a country's display name, its flag (may be null) and the
 * second line shown under the name.
 */
public class GeoFirewallModel {

    private String countryName;
    private Bitmap countryFlag;
    private String countryConsumption;

    public GeoFirewallModel(String countryName, Bitmap countryFlag, String countryConsumption) {
        this.countryName = countryName;
        this.countryFlag = countryFlag;
        this.countryConsumption = countryConsumption;
    }

    public String getCountryName() {
        return countryName;
    }

    public Bitmap getCountryFlag() {
        return countryFlag;
    }

    public String getCountryConsumption() {
        return countryConsumption;
    }
}
