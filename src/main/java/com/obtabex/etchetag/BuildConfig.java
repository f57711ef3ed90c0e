package com.obtabex.etchetag;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obtabex.etchetag";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "std";
  public static final int VERSION_CODE = 171;
  public static final String VERSION_NAME = "3.7.1";
}
