package com.github.lanmetor.justdoit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.github.lanmetor.justdoit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "s360_market";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
