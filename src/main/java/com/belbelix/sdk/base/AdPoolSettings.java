/*
 * Holds optional pool settings: a capacity and a per-ad-unit time to live in milliseconds. The
 * nested Builder fills them from JSON and leaves either one null when it is absent or invalid.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import org.json.JSONObject;

public class AdPoolSettings {

    @Nullable
    @VisibleForTesting
    public final Capacity capacity;

    @Nullable
    @VisibleForTesting
    public final Long adUnitTtlMillis;

    protected AdPoolSettings(@Nullable Capacity capacity, @Nullable Long adUnitTtlMillis) {
        this.capacity = capacity;
        this.adUnitTtlMillis = adUnitTtlMillis;
    }


    public static class Builder {
        @Nullable
        protected Capacity.Builder capacity;
        @Nullable
        protected Long adUnitTtlMillis;

        public Builder() {
        }

        public Builder(@NonNull JSONObject jsonObject) {

            if (jsonObject.optJSONObject(JsonKeys.CAPACITY) != null) {
                this.capacity = new Capacity.Builder(jsonObject.optJSONObject(JsonKeys.CAPACITY));
            }

            // Here -1 marks a missing key, so a literal ttl of -1 is treated the same way. The
            // value is in seconds and is multiplied as a long: ttl 30 gives 30000L.
            if (jsonObject.optInt(JsonKeys.TTL, -1) != -1) {
                this.adUnitTtlMillis = jsonObject.optInt(JsonKeys.TTL) * 1000L;
            }
        }

        @Nullable
        public AdPoolSettings build() {

            // Other negative values, such as -5 giving -5000, are dropped to null here, and the
            // builder's own field is changed too.
            if (adUnitTtlMillis != null && adUnitTtlMillis < 0) {
                adUnitTtlMillis = null;
            }

            return new AdPoolSettings(capacity != null ? capacity.build() : null, adUnitTtlMillis);
        }
    }

    /**
     * Keys read by Builder(JSONObject).
     */
    interface JsonKeys {
        String CAPACITY = "capacity";
        String TTL = "ttl";
    }

}
