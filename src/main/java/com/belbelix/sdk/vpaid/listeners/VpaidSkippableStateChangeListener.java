package com.belbelix.sdk.vpaid.listeners;

/**
 * Receives the AdSkippableStateChange events of the VPAID creative.
 */
public interface VpaidSkippableStateChangeListener {

    void onAdSkippableStateChange(boolean skippable);
}
