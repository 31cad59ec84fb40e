package com.ralratra.sdui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralratra.sdui";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.7";
  public static final String DEV_BASE_URL = "https://development.backend.vendor.example";
  public static final String PROD_BASE_URL = "https://production.backend.vendor.example";
  public static final String STAGING_BASE_URL = "https://staging.backend.vendor.example";
}
