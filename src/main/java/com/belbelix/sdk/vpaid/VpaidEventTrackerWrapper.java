/*
 * Connects a VpaidJavascriptInterface to an EventTracker. subscribe registers this object for four
 * listener kinds. Each creative event that has a VAST tracking counterpart then becomes one
 * tracker call carrying the creative's position. Load, stop and linear-change events produce no
 * tracking. Errors report a single fixed code, and their message is dropped.
 */
package com.belbelix.sdk.vpaid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vpaid.listeners.VpaidAdStateChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidClickListener;
import com.belbelix.sdk.vpaid.listeners.VpaidErrorListener;
import com.belbelix.sdk.vpaid.listeners.VpaidVideoPlaybackListener;

/**
 * Sends the VAST tracking events for the events of a VPAID creative. The creative reports no
 * duration, so offsets are not checked (-1).
 */
public class VpaidEventTrackerWrapper implements VpaidAdStateChangeListener, VpaidVideoPlaybackListener,
        VpaidClickListener, VpaidErrorListener {

    private static final long NO_DURATION = -1;

    /**
     * VAST error code: general VPAID error.
     */
    private static final int VPAID_ERROR = 901;

    @NonNull
    private final EventTracker eventTracker;

    public VpaidEventTrackerWrapper(@NonNull EventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    /**
     * Call this once per interface. The lists accept duplicates, so a second subscribe would make
     * every event tracked twice.
     */
    public void subscribe(@NonNull VpaidJavascriptInterface in) {
        in.addAdStateChangeListener(this);
        in.addVideoPlaybackListener(this);
        in.addClickListener(this);
        in.addErrorListener(this);
    }

    @Override
    public void onAdLoaded() {
    }

    /**
     * The ad starting to show is its impression.
     */
    @Override
    public void onAdStarted(long vpaidVolume, long vpaidPosition) {
        // vpaidVolume is ignored here and in every other handler; only the position reaches the
        // tracker.
        eventTracker.impression(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdStopped(long vpaidVolume, long vpaidPosition) {
    }

    @Override
    public void onAdSkipped(long vpaidVolume, long vpaidPosition) {
        eventTracker.skip(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdUserClose(long vpaidVolume, long vpaidPosition) {
        // A user close maps to the tracker's close event, while onAdStopped is left untracked.
        eventTracker.close(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdLinearChange(boolean isLinear) {
    }

    @Override
    public void onAdVideoStart(long vpaidVolume, long vpaidPosition) {
        eventTracker.start(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdVideoFirstQuartile(long vpaidVolume, long vpaidPosition) {
        eventTracker.firstQuartile(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdVideoMidpoint(long vpaidVolume, long vpaidPosition) {
        eventTracker.midPoint(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdVideoThirdQuartile(long vpaidVolume, long vpaidPosition) {
        eventTracker.thirdQuartile(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdVideoComplete(long vpaidVolume, long vpaidPosition) {
        eventTracker.complete(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdClickThrough(@NonNull String url, @NonNull String id, boolean playerHandles,
                                 long vpaidVolume, long vpaidPosition) {
        // Clicks are tracked whatever playerHandles says. url and id are not forwarded, so the
        // tracker cannot tell which click-through was used.
        eventTracker.click(vpaidPosition, NO_DURATION);
    }

    @Override
    public void onAdError(@Nullable String message) {
        // Every creative error, a null message included, becomes the same VAST code.
        eventTracker.error(VPAID_ERROR);
    }
}
