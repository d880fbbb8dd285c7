/*
 * Downloads VAST media into the app's cache directory and reports the result through the
 * EventManager singleton as a load-complete or load-error event tagged with the request URL. load
 * runs the download on a shared thread pool, then calls sendLoaded or sendError to publish. Each
 * instance subscribes to the actions from getEventActions, keeps only events whose request URL
 * equals its own, and passes them to its Listener. EventManager drops queued events that have no
 * subscribers when it dispatches, so subscribe and set the listener before calling load.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VastMediaLoadingEventSubscriber implements EventSubscriber {

  @NonNull
  @VisibleForTesting
  static final String ACTION_MEDIA_LOAD_COMPLETE = "com.belbelix.sdk.vast.action.media.load.complete";
  @NonNull
  @VisibleForTesting
  static final String ACTION_MEDIA_LOAD_ERROR = "com.belbelix.sdk.vast.action.media.load.error";
  @NonNull
  static final String KEY_CACHE_URL = "cache_url";
  @NonNull
  static final String KEY_REQUEST_URL = "request_url";
  @NonNull
  static final String KEY_ERROR_MESSAGE = "error_message";
  @NonNull
  private static final List<String> EVENT_ACTIONS =
      Collections.unmodifiableList(Arrays.asList(
          ACTION_MEDIA_LOAD_COMPLETE,
          ACTION_MEDIA_LOAD_ERROR));
  /**
   * A cached pool gives each pending download a thread, reusing idle ones, so several loads can
   * run at once.
   */
  @NonNull
  private static final ExecutorService DOWNLOADS = Executors.newCachedThreadPool();
  @NonNull
  private final String requestUrl;
  @Nullable
  private Listener listener;

  public VastMediaLoadingEventSubscriber(@NonNull String requestUrl) {
    this.requestUrl = requestUrl;
  }

  @NonNull
  public static List<String> getEventActions() {
    return EVENT_ACTIONS;
  }

  /**
   * Downloads the media into the app's cache directory on a background thread, then publishes
   * {@link #sendLoaded} with the cached file's path, or {@link #sendError}.
   */
  public static void load(@NonNull final Context context, @NonNull final String requestUrl) {
    final Context appContext = context.getApplicationContext();
    DOWNLOADS.execute(new Runnable() {
      @Override
      public void run() {
        // The file name comes from the URL's hash, so repeated loads of the same URL always target
        // the same cache file.
        final File file = new File(appContext.getCacheDir(), "vast_media_" + Integer.toHexString(requestUrl.hashCode()));
        try {
          final HttpResponse response = new HttpClient()
              .execute(new HttpRequest.Builder().setUrl(requestUrl).build(), file);
          // Integer division keeps only the status class, so 200 or 204 give 2 and count as
          // success, while 304 gives 3 and is reported as the error "HTTP 304".
          if (response.getStatusCode() / 100 == 2) {
            sendLoaded(appContext, requestUrl, file.getAbsolutePath());
          } else {
            sendError(appContext, requestUrl, "HTTP " + response.getStatusCode());
          }
        } catch (IOException e) {
          // Only IOException becomes an error event here; its message may be null, which is why
          // sendError takes a nullable error.
          sendError(appContext, requestUrl, e.getMessage());
        }
      }
    });
  }

  public static void sendError(@NonNull Context context, @NonNull String requestUrl,
                               @Nullable String error) {
    final Bundle extras = new Bundle();
    extras.putString(KEY_REQUEST_URL, requestUrl);
    extras.putString(KEY_ERROR_MESSAGE, error);
    // publish returns at once, and EventManager delivers the event later on its single background
    // thread.
    EventManager.getInstance().publish(context, ACTION_MEDIA_LOAD_ERROR, extras);
  }

  public static void sendLoaded(@NonNull Context context, @NonNull String requestUrl, @NonNull String cacheUrl) {
    final Bundle extras = new Bundle();
    extras.putString(KEY_REQUEST_URL, requestUrl);
    extras.putString(KEY_CACHE_URL, cacheUrl);
    EventManager.getInstance().publish(context, ACTION_MEDIA_LOAD_COMPLETE, extras);
  }

  /**
   * Runs on EventManager's dispatch thread, so the listener callbacks run there as well, not on
   * the thread that called load.
   */
  @Override
  public void onReceive(@NonNull Context context, @Nullable String action, @Nullable Bundle extras) {
    if (action == null || extras == null) {
      VASTLog.d("VastMediaLoadingEventSubscriber received empty message");
      return;
    }

    switch (action) {
      case ACTION_MEDIA_LOAD_COMPLETE:
        if (listener != null) {
          String receivedRequestUrl = extras.getString(KEY_REQUEST_URL);
          // All instances receive every media event, so this check keeps only events for this
          // instance's URL; a missing URL in the extras fails equals and is ignored.
          if (requestUrl.equals(receivedRequestUrl)) {

            String cacheUrl = extras.getString(KEY_CACHE_URL);
            VASTLog.d("Vast media cached. Cache Url: " + cacheUrl);
            // A completion event without a cache path is passed on as an error, so onLoaded never
            // gets a null path.
            if (cacheUrl == null) {
              VASTLog.d("Vast media cache url is null. Request Url: " + receivedRequestUrl);
              listener.onError(receivedRequestUrl, "cache url is null");
            } else {
              listener.onLoaded(receivedRequestUrl, cacheUrl);
            }
          }
        }
        break;
      case ACTION_MEDIA_LOAD_ERROR:
        if (listener != null) {
          String receivedRequestUrl = extras.getString(KEY_REQUEST_URL);
          if (requestUrl.equals(receivedRequestUrl)) {
            VASTLog.d("Vast media failed to cache. Request Url: " + receivedRequestUrl);
            String errorMessage = extras.getString(KEY_ERROR_MESSAGE);
            listener.onError(receivedRequestUrl, errorMessage);
          }
        }
        break;
      default:
        VASTLog.d("VastMediaLoadingEventSubscriber Unknown action [" + action + "]");
        break;
    }
  }

  /**
   * The listener is read when each event arrives; while it is null, matching events are dropped.
   */
  public void setListener(@Nullable Listener listener) {
    this.listener = listener;
  }

  public interface Listener {

    void onLoaded(@NonNull String requestUrl, @NonNull String cacheUrl);

    void onError(@NonNull String requestUrl, @Nullable String errorMsg);
  }
}
