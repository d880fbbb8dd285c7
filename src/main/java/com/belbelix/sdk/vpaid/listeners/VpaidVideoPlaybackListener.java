package com.belbelix.sdk.vpaid.listeners;

/**
 * Receives the video progress events of the VPAID creative.
 */
public interface VpaidVideoPlaybackListener {

    void onAdVideoStart(long vpaidVolume, long vpaidPosition);

    void onAdVideoFirstQuartile(long vpaidVolume, long vpaidPosition);

    void onAdVideoMidpoint(long vpaidVolume, long vpaidPosition);

    void onAdVideoThirdQuartile(long vpaidVolume, long vpaidPosition);

    void onAdVideoComplete(long vpaidVolume, long vpaidPosition);
}
