package com.belbelix.sdk.vpaid.player;

/**
 * Called when the creative did not answer a call in time.
 */
public interface TimeoutListener {

    void onTimeout(int cmd);
}
