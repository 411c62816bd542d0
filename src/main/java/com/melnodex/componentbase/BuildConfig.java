package com.melnodex.componentbase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melnodex.componentbase";
  public static final String BUILD_TYPE = "release";
}
