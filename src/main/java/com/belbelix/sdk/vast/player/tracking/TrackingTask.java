/*
 * Turns a list of VAST tracking models into macro-filled URLs and pings each with a GET request
 * when run. The Builder is filled by chained setters, then build(HttpClient) expands each model's
 * url with the error code, content playhead and asset uri, skipping empty urls. build returns null
 * when there are no events or no usable urls, so callers must check before submitting. run sends
 * the urls one after another on whichever thread executes it, logging each status code.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.vast.domain.VastMacroUrl;
import com.belbelix.sdk.vast.domain.VastTrackingModel;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends GET requests to the tracking urls of the given {@link VastTrackingModel}s,
 * with the VAST macros in each url filled in.
 */
class TrackingTask implements Runnable {

    @NonNull
    @VisibleForTesting
    final List<String> urls;

    @NonNull
    private final HttpClient httpClient;

    private TrackingTask(@NonNull HttpClient httpClient, @NonNull List<String> urls) {
        this.httpClient = httpClient;
        this.urls = urls;
    }

    @Override
    public void run() {
        // Requests go out in order; an IOException on one url is logged and the loop moves on, so
        // one failure does not stop the rest.
        for (String url : urls) {
            try {
                VASTLog.d("Trying to track event: url [" + url + "]");
                // The response is used only for its status code in this log line.
                VASTLog.d("Tracking event: url [" + url + "], statusCode [" + httpClient.execute(new HttpRequest.Builder()
                        .setHttpMethod(HttpMethod.GET)
                        .setUrl(url)
                        .build()).getStatusCode() + "]");
            } catch (IOException e) {
                VASTLog.d("Failed to track event: url: [" + url + "], reason [" + e.getMessage() + "]");
            }
        }
    }

    static class Builder {

        @Nullable
        private List<VastTrackingModel> events;

        @Nullable
        private Integer errorCode;

        @Nullable
        private Long position;

        @Nullable
        private String mediaUrl;

        @NonNull
        Builder setEvents(@NonNull List<VastTrackingModel> events) {
            // A read-only view of the caller's list, so changes the caller makes to that list
            // before build are still seen.
            this.events = Collections.unmodifiableList(events);
            return this;
        }

        @NonNull
        Builder setErrorCode(@Nullable Integer errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        @NonNull
        Builder setCurrentPositionMillis(@Nullable Long position) {
            this.position = position;
            return this;
        }

        @NonNull
        Builder setMediaUrl(@NonNull String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        @Nullable
        TrackingTask build(@NonNull HttpClient httpClient) {
            // No events means nothing to send, so no task is made.
            if (events == null || events.isEmpty()) {
                return null;
            }
            List<String> urls = new ArrayList<>();
            for (VastTrackingModel event : this.events) {
                String url = event.url;

                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // errorCode and position may be null, as for events fired without an error or a
                // playhead, and are handed to VastMacroUrl as they are.
                String macroUrl = VastMacroUrl.from(url)
                        .withErrorCode(errorCode)
                        .withContentPlayHead(position)
                        .withAssetUri(mediaUrl)
                        .withErrorCode(errorCode).apply();
                urls.add(macroUrl);
            }

            // Also null when every url was empty, e.g. two events both with empty urls yield no
            // task.
            if (urls.isEmpty()) {
                return null;
            }
            return new TrackingTask(httpClient, urls);
        }

    }
}
