package com.belbelix.sdk.vpaid.ui.listeners;

/**
 * Called when the player page has loaded.
 */
public interface OnPageFinishedListener {

    void onPageFinished();
}
