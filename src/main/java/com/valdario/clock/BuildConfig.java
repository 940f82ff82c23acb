package com.valdario.clock;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Rose.Clock.Live.Wallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comRoseClockLiveWallpaper";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "4.1.34";
}
