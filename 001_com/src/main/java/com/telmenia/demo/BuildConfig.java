package com.telmenia.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  /** @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME */
  @Deprecated
  public static final String APPLICATION_ID = "com.telmenia.demo";
  public static final String LIBRARY_PACKAGE_NAME = "com.telmenia.demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chess_qutt_35";
  public static final int VERSION_CODE = 109501;
  public static final String VERSION_NAME = "1.9.3";
}
