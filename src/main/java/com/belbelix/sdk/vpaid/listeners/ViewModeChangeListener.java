package com.belbelix.sdk.vpaid.listeners;

import android.support.annotation.NonNull;

/**
 * Receives view mode changes of the VPAID ad.
 */
public interface ViewModeChangeListener {

    void onViewModeChange(@NonNull String viewMode);
}
