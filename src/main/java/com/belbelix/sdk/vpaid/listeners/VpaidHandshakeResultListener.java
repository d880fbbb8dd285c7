package com.belbelix.sdk.vpaid.listeners;

import android.support.annotation.Nullable;

/**
 * Receives the creative's answer to the handshake.
 */
public interface VpaidHandshakeResultListener {

    void onHandshakeVersionResult(@Nullable String result);
}
