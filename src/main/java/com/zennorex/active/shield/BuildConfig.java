package com.zennorex.active.shield;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String ACTIVATION_SERVER_ADDRESS = "https://main.server.example";
  public static final String MOBILE_IRON_MDM_MANUAL_SERVER_ADDRESS = "https://dev.server.example";
  public static final String MDM_MANUAL_SERVER_ADDRESS = "https://mydev.server.example";
  public static final String ACTIVATION_SERVER_ADDRESS_DEV_BETTER_MTD = "https://dev.portal.example";
  public static final Integer NETWORK_CHECK_INTERVAL = Integer.parseInt("120000");
  public static final Integer NETWORK_CHECK_INTERVAL_KITKAT = Integer.parseInt("600000");
  public static final Boolean NEW_MALWARE_ALARM = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zennorex.active.shield.enterprise";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "storeAgent";
  public static final int VERSION_CODE = 10528;
  public static final String VERSION_NAME = "10.5.28s";
}
