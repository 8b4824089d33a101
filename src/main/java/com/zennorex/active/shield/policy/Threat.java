/*
 * Carries one threat category's settings as public fields that callers read and assign directly,
 * plus a growing list of Wi-Fi string pairs and two enums whose toString gives lowercase words.
 */
package com.zennorex.active.shield.policy;

import android.util.Pair;

import java.util.ArrayList;

public class Threat {

    public Threat() {

    }


    public String type;
    public String blackListedPackages;
    public String blackListedPublishers;
    public String whitelistedDeviceAdministrators;

    public boolean vpn;
    public int sim;
    public int minOSVersion;

    public String title;
    public String message;
    public String detailMessage;
    public String popup;
    /**
     * severity and action are plain Strings, not the Severity and Action enums below, so nothing
     * here limits them to those words.
     */
    public String severity;
    public String action;
    public String extraaction;

    public boolean enabled;
    public boolean showNotification;
    public boolean override;
    public int overrideInterval;
    public float avprecentagedetection;
    public int enforcementInterval;
    /**
     * Starts empty, not null; getWifiList returns this same list, so adding through either path
     * changes the one list, and duplicates are kept.
     */
    private ArrayList<Pair<String, String>> wifiList = new ArrayList<>();


    public ArrayList<Pair<String, String>> getWifiList() {
        return wifiList;
    }

    public void addWiFiData(Pair<String, String> data) {
        wifiList.add(data);
    }

    public enum Severity {
        LOW("low"), MEDIUM("medium"), HIGH("high");

        private final String text;

        private Severity(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }


    }


    public enum Action {
        /**
         * BLOCK_APP_INSTALLATION prints as "block", not as its constant name.
         */
        SILENT("silent"), WARN("warn"), ENFORCE("enforce"), DISCONNECT("disconnect"), BLOCK_APP_INSTALLATION("block");

        private final String text;

        private Action(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }


    }

}
