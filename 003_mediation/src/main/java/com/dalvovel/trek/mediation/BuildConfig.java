package com.dalvovel.trek.mediation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final java.lang.String LIBRARY_PACKAGE_NAME = "com.dalvovel.trek.mediation";
  public static final java.lang.String BUILD_TYPE = "release";
  public static final java.lang.String MEDIATION_VERSION = "Trek_Mediation_5.0.6-rc8";
  public static final java.lang.String MEDIATION_VERSION_CODE = "38";
}
