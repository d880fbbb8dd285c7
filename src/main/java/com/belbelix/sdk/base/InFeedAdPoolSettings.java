/*
 * Ad pool settings for in-feed native ads, parsed from the same JSON keys as the base pool
 * settings. The builder lets the base builder read capacity and unit lifetime, then copies both
 * into the in-feed type.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Ad pool settings of in-feed (stream) native ads; same keys as AD_POOL.
 */
public class InFeedAdPoolSettings extends AdPoolSettings {

    InFeedAdPoolSettings(@Nullable Capacity capacity, @Nullable Long adUnitTtlMillis) {
        super(capacity, adUnitTtlMillis);
    }

    public static class Builder extends AdPoolSettings.Builder {

        public Builder(@NonNull JSONObject jsonObject) {
            super(jsonObject);
        }

        @NonNull
        @Override
        public InFeedAdPoolSettings build() {
            // The base build is reused so parsing stays in one place, and its two values are moved
            // into a new object because the base result is not of this type.
            final AdPoolSettings settings = super.build();
            return new InFeedAdPoolSettings(settings.capacity, settings.adUnitTtlMillis);
        }
    }
}
