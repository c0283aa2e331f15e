package com.talnerix.apps.erplyposwrappers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnerix.apps.poscayanstar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "posCayanStar";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.1.14";
}
