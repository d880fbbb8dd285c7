/*
 * Reads an ad pool's capacity from JSON: the Builder reads "min" and "max", turns a missing or
 * negative value into null, and build() wraps both in a Capacity with final fields.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * How many ads an ad pool keeps: "min" and "max"; a missing or negative value is null.
 */
public class Capacity {

    @Nullable
    public final Integer min;
    @Nullable
    public final Integer max;

    Capacity(@Nullable Integer min, @Nullable Integer max) {
        this.min = min;
        this.max = max;
    }

    public static class Builder {
        @Nullable
        private final Integer min;
        @Nullable
        private final Integer max;

        public Builder(@NonNull JSONObject jsonObject) {
            min = readCount(jsonObject, "min");
            max = readCount(jsonObject, "max");
        }

        @Nullable
        private static Integer readCount(@NonNull JSONObject jsonObject, @NonNull String key) {
            // The -1 fallback sends a missing key into the null branch. For example, {"min":2}
            // gives min 2 and max null, and {"min":-3} gives min null.
            final int value = jsonObject.optInt(key, -1);
            return value < 0 ? null : value;
        }

        @NonNull
        public Capacity build() {
            return new Capacity(min, max);
        }
    }
}
