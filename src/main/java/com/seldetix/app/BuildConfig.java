package com.seldetix.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.seldetix.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 124;
  public static final String VERSION_NAME = "3.3.9";
  public static final String API_BASE = "https://api.shop.example/api/";
  public static final String HOST_BASE = "https://shop.example";
  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
