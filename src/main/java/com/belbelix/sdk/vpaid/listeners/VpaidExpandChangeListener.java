package com.belbelix.sdk.vpaid.listeners;

/**
 * Receives the AdExpandedChange events of the VPAID creative.
 */
public interface VpaidExpandChangeListener {

    void onAdExpandedChange(boolean expanded);
}
