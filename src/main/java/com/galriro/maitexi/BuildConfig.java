package com.galriro.maitexi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galriro.maitexi";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.7.6";
  public static final int VERSION_CODE = 396;
}
