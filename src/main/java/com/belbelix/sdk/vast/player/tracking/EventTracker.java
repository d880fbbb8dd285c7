package com.belbelix.sdk.vast.player.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.VastTrackingModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class that is responsible for sending tracking events defined in VAST spec.
 * <p>
 * Each tracking events array of urls and will be sent asynchronously using a cached Executor.
 * These events can be sent only once. In case the vast model has videos as media,
 * the progress of the video playback will be checked and the progress events will be dispatched accordingly.
 */
public class EventTracker {

    /**
     * The media url is substituted into every tracking url as the asset URI macro.
     */
    @NonNull
    private final String mediaUrl;

    @NonNull
    private final ExecutorService executorService;

    @NonNull
    private final HttpClient httpClient;

    @NonNull
    private final TrackerStorage trackerStorage;

    private EventTracker(@NonNull TrackerStorage trackerStorage,
                         @NonNull HttpClient httpClient,
                         @NonNull ExecutorService executorService,
                         @NonNull String mediaUrl) {
        this.trackerStorage = trackerStorage;
        this.httpClient = httpClient;
        this.executorService = executorService;
        this.mediaUrl = mediaUrl;
    }

    /**
     * Returns null when the model has no media url. Each call creates its own cached thread pool,
     * and nothing in this class shuts it down.
     */
    @Nullable
    public static EventTracker buildDefault(@NonNull VastModel model) {
        return new Builder()
                .setExecutorService(Executors.newCachedThreadPool())
                .setHttpClient(new HttpClient())
                .setVastModel(model)
                .setTrackerStorage(new TrackerStorage.Builder().setTrackingModels(model.trackings))
                .build();
    }

    private void track(@Nullable List<VastTrackingModel> trackingModels) {
        track(trackingModels, null, null);
    }

    private void track(@Nullable List<VastTrackingModel> trackingModels, @Nullable Integer error) {
        track(trackingModels, null, error);
    }


    private void track(@Nullable List<VastTrackingModel> trackingModels, @Nullable Long contentPlayhead) {
        track(trackingModels, contentPlayhead, null);
    }


    /**
     * Null or empty lists are dropped here. The storage also returns null for a type with no
     * trackers and an empty list once all of them have fired.
     */
    private void track(@Nullable List<VastTrackingModel> trackingModels,
                       @Nullable Long contentPlayhead,
                       @Nullable Integer errorCode) {
        if (trackingModels == null || trackingModels.isEmpty()) {
            return;
        }

        TrackingTask task = new TrackingTask.Builder()
                .setEvents(trackingModels)
                .setMediaUrl(mediaUrl)
                .setErrorCode(errorCode)
                .setCurrentPositionMillis(contentPlayhead)
                .build(httpClient);

        // The builder returns null when no model has a non-empty url, so nothing is submitted in
        // that case.
        if (task != null) {
            executorService.submit(task);
        }
    }

    /**
     * Fires an {@code acceptInvitation} event.
     */
    public void acceptInvitation(long currentPositionMillis, long durationMillis) {
        // Each event passes its tracking type to the storage and sends the playback position as the
        // content playhead macro.
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_ACCEPT_INVITATION, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code click} event.
     */
    public void click(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_VIDEO_CLICK, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code close} event.
     */
    public void close(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_CLOSE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code closeLinear} event.
     */
    public void closeLinear(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_CLOSE_LINEAR, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code collapse} event.
     */
    public void collapse(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_COLLAPSE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires an {@code companionClick} event.
     */
    public void companionClick() {
        // Events without a position skip the trigger check, so every untracked tracker of this
        // type fires.
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_COMPANION_CLICK));
    }

    /**
     * Fires an {@code companionImpression} event.
     */
    public void companionImpression() {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_COMPANION_IMPRESSION));
    }

    /**
     * Fires a {@code complete} event.
     */
    public void complete(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_COMPLETE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code creativeView} event.
     */
    public void creativeView(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_CREATIVE_VIEW, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires an {@code error} event.
     *
     * @param errorCode the error code to report
     */
    public void error(@NonNull Integer errorCode) {
        // The error code is filled into the urls and no playhead is sent.
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_ERROR), errorCode);
    }

    /**
     * Fires a {@code firstQuartile} event.
     */
    public void firstQuartile(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_FIRST_QUARTILE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires an {@code iconClick} event.
     */
    public void iconClick() {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_ICON_CLICK));
    }

    /**
     * Fires an {@code iconView} event.
     */
    public void iconImpression() {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_ICON_IMPRESSION));
    }

    /**
     * Fires an {@code impression} event.
     */
    public void impression(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_VIDEO_IMPRESSION, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code midPoint} event.
     */
    public void midPoint(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_MID_POINT, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code mute} event.
     */
    public void mute(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_MUTE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code pause} event.
     */
    public void pause(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_PAUSE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code progress} event.
     */
    public void progress(long currentPositionMillis, long durationMillis) {
        // Progress trackers fire only once their trigger condition is met for this position and
        // duration. Trackers already sent are skipped on later calls.
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_PROGRESS, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code resume} event.
     */
    public void resume(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_RESUME, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code skip} event.
     */
    public void skip(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_SKIP, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code start} event.
     */
    public void start(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_START, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires a {@code thirdQuartile} event.
     */
    public void thirdQuartile(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_EVENT_THIRD_QUARTILE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    /**
     * Fires an {@code unmute} event.
     */
    public void unmute(long currentPositionMillis, long durationMillis) {
        track(trackerStorage.getTrackers(VastTrackingModel.TYPE_UNMUTE, currentPositionMillis, durationMillis), currentPositionMillis);
    }

    public static class Builder {

        @Nullable
        private TrackerStorage.Builder trackerStorage;

        @Nullable
        private ExecutorService executorService;

        @Nullable
        private HttpClient httpClient;

        @Nullable
        private VastModel vastModel;

        @NonNull
        public Builder setHttpClient(@Nullable HttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        @NonNull
        public Builder setExecutorService(@Nullable ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        @NonNull
        public Builder setVastModel(@Nullable VastModel vastModel) {
            this.vastModel = vastModel;
            return this;
        }

        @NonNull
        public Builder setTrackerStorage(@Nullable TrackerStorage.Builder trackerStorage) {
            this.trackerStorage = trackerStorage;
            return this;
        }

        @Nullable
        public EventTracker build() {
            // Any missing dependency or an empty media url yields null instead of throwing, so
            // callers must handle a null tracker.
            if (vastModel == null || executorService == null || httpClient == null) {
                return null;
            }
            String mediaUrl = vastModel.mediaModel == null ? null : vastModel.mediaModel.mediaUrl;
            if (TextUtils.isEmpty(mediaUrl)) {
                return null;
            }

            // A missing storage builder produces an empty storage, and then every event method
            // sends nothing.
            TrackerStorage trackerStorage = this.trackerStorage == null
                    ? new TrackerStorage.Builder().build()
                    : this.trackerStorage.build();
            return new EventTracker(trackerStorage, httpClient, executorService, mediaUrl);
        }

    }

}
