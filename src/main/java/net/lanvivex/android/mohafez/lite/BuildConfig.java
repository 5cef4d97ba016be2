package net.lanvivex.android.mohafez.lite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.lanvivex.android.mohafez.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "litePhone";
  public static final int VERSION_CODE = 2032;
  public static final String VERSION_NAME = "2.1.4";
}
