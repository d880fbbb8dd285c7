package com.belbelix.sdk.nativead.vast;

/**
 * Receives the playback events of the fullscreen player on behalf of the inline view.
 */
public interface FullscreenCallback {

    /**
     * Mirrors NativeAdVastPlayerViewListener method for method.
     */
    void onStarted();

    void onCompleted();

    void onError();

    void onClick();
}
