package com.belbelix.sdk.mediation;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Load latency of an adapter: the time spent fetching its resources (cdn), in ms.
 */
public class Latency {

    /**
     * Null when no measure was both started and stopped.
     */
    @Nullable
    public final Long cdnMillis;

    public Latency(@Nullable Long cdnMillis) {
        this.cdnMillis = cdnMillis;
    }

    public static class Builder {
        /**
         * -1 means no measure is running; elapsedRealtime() is never negative, so it cannot
         * collide.
         */
        private long cdnStart = -1;
        @Nullable
        private Long cdnMillis;

        /**
         * Calling again restarts the measure.
         */
        public void startCdnMeasure() {
            cdnStart = SystemClock.elapsedRealtime();
        }

        /**
         * Ignored unless a measure was started.
         */
        public void stopCdnMeasure() {
            if (cdnStart >= 0) {
                cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
                cdnStart = -1;
            }
        }

        @NonNull
        public Latency build() {
            return new Latency(cdnMillis);
        }
    }
}
