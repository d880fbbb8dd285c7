package com.belbelix.sdk.vpaid.listeners;

import android.support.annotation.NonNull;

/**
 * Receives the AdClickThru events of the VPAID creative.
 */
public interface VpaidClickListener {

    void onAdClickThrough(@NonNull String url, @NonNull String id, boolean playerHandles,
                          long vpaidVolume, long vpaidPosition);
}
