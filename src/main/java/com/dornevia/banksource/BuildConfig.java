package com.dornevia.banksource;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dornevia.supaulnidhi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "supaulnidhi";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.0.2";
}
