package com.obbeto.tnguide;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obbeto.coolcities.bangkok";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ccBangkokGoogle";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.3";
  // Fields from product flavor: ccBangkok
  public static final String FLAVOR_product = "ccBangkok";
  // Fields from product flavor: google
  public static final String FLAVOR_store = "google";
}
