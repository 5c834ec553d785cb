package com.ym.jitv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ym.jitv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "market_9";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "2.0.0";
  public static final String BASE_URL = "https://www.tvapp.example";
}
