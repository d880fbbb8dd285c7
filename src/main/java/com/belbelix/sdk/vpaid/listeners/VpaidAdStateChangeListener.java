package com.belbelix.sdk.vpaid.listeners;

/**
 * Receives the ad state events of the VPAID creative.
 */
public interface VpaidAdStateChangeListener {

    void onAdLoaded();

    void onAdStarted(long vpaidVolume, long vpaidPosition);

    void onAdStopped(long vpaidVolume, long vpaidPosition);

    void onAdSkipped(long vpaidVolume, long vpaidPosition);

    void onAdUserClose(long vpaidVolume, long vpaidPosition);

    void onAdLinearChange(boolean isLinear);
}
