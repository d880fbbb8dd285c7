package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * An adapter that measures how long its load took.
 */
public interface Latent {

    /**
     * Null when the adapter has no measure to report.
     */
    @Nullable
    Latency getLatency();
}
