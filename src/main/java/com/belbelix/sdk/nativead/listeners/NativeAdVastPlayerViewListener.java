package com.belbelix.sdk.nativead.listeners;

/**
 * Playback events of a native VAST video view.
 */
public interface NativeAdVastPlayerViewListener {

    /**
     * FullscreenActivity forwards each of these unchanged to its FullscreenCallback.
     */
    void onStarted();

    void onCompleted();

    void onError();

    void onClick();
}
