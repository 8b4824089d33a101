/*
 * Holds one status row: a level out of max, a type, and a health value that starts as NORMAL.
 * Callers fill in the label, status text and colour through setters after construction. Level and
 * type are fixed by the constructor, while max and the other fields can change later.
 */
package com.zennorex.active.shield.system;

public class SystemInfo {

    private int level;
    /**
     * Denominator for level. It starts at 100 and only setMax changes it.
     */
    private int max = 100;
    private int colorRepresentation;
    private String statusText;
    private String label;

    private SystemInfoType systemInfoType;
    private SystemInfoHealth systemInfoHealth =
            SystemInfoHealth.NORMAL;

    public SystemInfo(int level, SystemInfoType systemInfoType) {
        this.level = level;
        this.systemInfoType = systemInfoType;
    }

    public int getMax() {
        return max;
    }

     public void setMax(int max) {
        this.max = max;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public SystemInfoType getSystemInfoType() {
        return systemInfoType;
    }

    public int getLevel() {
        return level;
    }

    public int getColorRepresentation() {
        return colorRepresentation;
    }

    public void setColorRepresentation(int colorRepresentation) {
        this.colorRepresentation = colorRepresentation;
    }

    public SystemInfoHealth getSystemInfoHealth() {
        return systemInfoHealth;
    }

    public void setSystemInfoHealth(SystemInfoHealth systemInfoHealth) {
        this.systemInfoHealth = systemInfoHealth;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Three-step rating. It comes either from the loader's percentage thresholds or from fixed
     * yes/no checks.
     */
    public enum SystemInfoHealth {
        BAD,
        NORMAL,
        GOOD
    }
}
