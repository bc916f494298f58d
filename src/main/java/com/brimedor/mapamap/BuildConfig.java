package com.brimedor.mapamap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brimedor.mapamap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mapamap";
  public static final int VERSION_CODE = 2012304857;
  public static final String VERSION_NAME = "10.23.0-1-g18fc740";
}
