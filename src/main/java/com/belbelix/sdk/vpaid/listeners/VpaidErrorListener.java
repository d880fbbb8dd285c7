package com.belbelix.sdk.vpaid.listeners;

import android.support.annotation.Nullable;

/**
 * Receives the AdError events of the VPAID creative.
 */
public interface VpaidErrorListener {

    void onAdError(@Nullable String message);
}
