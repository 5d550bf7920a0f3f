package com.belreRex.parents;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belreRex.parents";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_android_mistore";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.2.2";
}
