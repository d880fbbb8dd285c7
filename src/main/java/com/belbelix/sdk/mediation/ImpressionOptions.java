package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * When a view counts as an impression: at least visibilityPercent of it on screen for timeMillis.
 */
public class ImpressionOptions {

    /**
     * Neither value is range-checked: 0 % passes with any on-screen pixel, and 0 ms records on the
     * first visible check.
     */
    public final int visibilityPercent;
    public final long timeMillis;

    /**
     * Package-private: outside this package, instances come only from the Builder.
     */
    ImpressionOptions(int visibilityPercent, long timeMillis) {
        this.visibilityPercent = visibilityPercent;
        this.timeMillis = timeMillis;
    }

    public static class Builder {
        private int visibilityPercent = 50;
        private long timeMillis = 1000;

        public Builder() {
        }

        /**
         * Reads "visibilityPercent" and "timeMillis"; a missing key keeps the default (50 %, 1 s).
         */
        public Builder(@NonNull JSONObject jsonObject) {
            visibilityPercent = jsonObject.optInt(JsonKeys.VISIBILITY_PERCENT, visibilityPercent);
            timeMillis = jsonObject.optLong(JsonKeys.TIME_MILLIS, timeMillis);
        }

        @NonNull
        public ImpressionOptions build() {
            return new ImpressionOptions(visibilityPercent, timeMillis);
        }
    }

    private interface JsonKeys {
        String VISIBILITY_PERCENT = "visibilityPercent";
        String TIME_MILLIS = "timeMillis";
    }
}
