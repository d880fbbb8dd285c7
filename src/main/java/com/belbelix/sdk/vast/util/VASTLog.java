/*
 * Writes to the platform log under the single tag VAST at debug, warning and error levels.
 * String.valueOf turns a null message into the text null before it reaches Log.
 */
package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Log calls of the VAST and VPAID players.
 */
public final class VASTLog {

  @NonNull
  private static final String TAG = "VAST";

  private VASTLog() {
  }

  public static void d(@Nullable String message) {
    Log.d(TAG, String.valueOf(message));
  }

  public static void w(@Nullable String message) {
    Log.w(TAG, String.valueOf(message));
  }

  public static void e(@Nullable String message) {
    Log.e(TAG, String.valueOf(message));
  }

  public static void e(@Nullable String message, @Nullable Throwable throwable) {
    Log.e(TAG, String.valueOf(message), throwable);
  }
}
