package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens VAST documents and error pings with a GET request.
 */
public final class VastUrlConnection {

  private static final int TIMEOUT_MILLIS = 10000;

  private VastUrlConnection() {
  }

  /**
   * Follows redirects and returns the body stream; the caller closes it.
   */
  @NonNull
  public static InputStream openStream(@NonNull String url) throws IOException {
    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // HttpURLConnection follows redirects only within one protocol, so an http to https redirect
    // is not followed.
    connection.setInstanceFollowRedirects(true);
    // Connecting and reading each give up after 10 s with a SocketTimeoutException.
    connection.setConnectTimeout(TIMEOUT_MILLIS);
    connection.setReadTimeout(TIMEOUT_MILLIS);
    // A status of 400 or above throws IOException here instead of returning a body.
    return connection.getInputStream();
  }
}
