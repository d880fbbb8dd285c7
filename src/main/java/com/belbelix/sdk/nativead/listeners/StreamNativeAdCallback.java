package com.belbelix.sdk.nativead.listeners;

/**
 * Load results of the native ads placed in a list.
 */
public interface StreamNativeAdCallback {

    /**
     * Called once for each ad of the stream that loads, not once per batch.
     */
    void onStreamAdLoaded();

    void onStreamAdLoadFailed();
}
