package com.selrilia.qlink;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selrilia.qlink";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "VeldevelCloud";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "3.5.1";
}
