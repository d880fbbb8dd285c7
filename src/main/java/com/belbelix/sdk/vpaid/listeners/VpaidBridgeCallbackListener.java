package com.belbelix.sdk.vpaid.listeners;

/**
 * Receives the bridge script's own callbacks: the wrapper is ready, initAd was handed to the creative.
 */
public interface VpaidBridgeCallbackListener {

    void onWrapperReady();

    void onAdInited();
}
