/*
 * Wraps android.util.Log so each message carries a tag built from the caller's tag and the shared
 * SDK_VERSION. Verbose output from d and logLargeString is gated on the static DEBUG flag.
 * checkDebug sets that flag from the system log level of a per-game tag, so debug calls stay
 * silent until it runs and finds that level enabled.
 */
package com.greedygame.android.commons.utilities;

import android.util.Log;

public class Logger {
  public static String SDK_VERSION = "";
  public static boolean DEBUG = false;
  private static final String TAG_PREFIX = "GG";
  private static final String CHECK_DEBUG_PREFIX = "GG_";
  private static long previousProfileTime = System.currentTimeMillis();

  public static void i(String tag, String msg) {
    Log.i(getTag(tag), msg);
  }

  public static void d(String tag, String msg) {
    if (DEBUG) {
      // Debug messages are written at verbose level, not Log.d.
      Log.v(getTag(tag), msg);
    }
  }

  public static void d(String tag, String msg, Throwable error) {
    if (DEBUG) {
      Log.v(getTag(tag), "[ERROR] " + msg + "\nError: " + error.getLocalizedMessage());
    }
  }

  public static void logLargeString(String tag, String str) {
    // Splits long text recursively into 3000-character pieces, e.g. 7000 characters are logged as
    // 3000, 3000, then 1000.
    if (str.length() > 3000) {
      Log.v(getTag(tag), str.substring(0, 3000));
      logLargeString(tag, str.substring(3000));
    } else {
      Log.v(getTag(tag), str);
    }
  }

  public static void e(String tag, String msg) {
    Log.e(getTag(tag), msg);
  }

  public static void e(String tag, String msg, Exception e) {
    Log.e(getTag(tag), msg + "\nException: " + e.getMessage());
    e.printStackTrace();
  }

  private static String getTag(String tag) {
    return TAG_PREFIX + "[" + tag + "][" + SDK_VERSION + "]";
  }

  public static void checkDebug(String gameId) {
    DEBUG = Log.isLoggable(CHECK_DEBUG_PREFIX + gameId, Log.DEBUG);
  }

  public static void logProfiler(String log) {
    long currentProfileTime = System.currentTimeMillis();
    // The difference is measured from the previous call, or from class loading on the first call.
    Log.d("PROFILE", log + "\nTime difference: " + (currentProfileTime - previousProfileTime) + " ms");
    previousProfileTime = currentProfileTime;
  }
}
