package com.galretec.gameonline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galretec.gameonline";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vn";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "1.3.2";
}
