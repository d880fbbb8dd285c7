/*
 * Holds a server order to make no ad calls for a unit, either for a set span or with no end. The
 * builder reads the span from JSON, and the forever flag is set separately.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Server order to send no calls for the unit: for "ttl" seconds, or for good (forever mode).
 */
public class DoNotDisturb {

    final boolean foreverMode;
    final long durationMillis;

    DoNotDisturb(boolean foreverMode, long durationMillis) {
        this.foreverMode = foreverMode;
        this.durationMillis = durationMillis;
    }

    public static class Builder {
        private boolean foreverMode;
        private long durationMillis;

        public Builder() {
        }

        public Builder(@NonNull JSONObject jsonObject) {
            // "ttl" is in seconds and becomes milliseconds. A missing key reads as 0 and a
            // negative value is raised to 0, so {"ttl":30} gives 30000 and {"ttl":-5} gives 0.
            durationMillis = Math.max(0, jsonObject.optLong("ttl")) * 1000L;
        }

        @NonNull
        public Builder setForeverMode(boolean foreverMode) {
            this.foreverMode = foreverMode;
            return this;
        }

        @NonNull
        public DoNotDisturb build() {
            return new DoNotDisturb(foreverMode, durationMillis);
        }
    }
}
