package com.belbelix.sdk.vpaid.listeners;

/**
 * Receives the state changes of the VPAID player.
 */
public interface PlayerStateListener {

    void onStateChange(int state);
}
