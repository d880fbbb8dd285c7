/*
 * Holds at most one wrapped ad per ad unit id and returns it only when the caller's validator
 * accepts it; putting a second ad for the same unit replaces the first.
 */
package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.validators.AdSourceValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory pool of native assets ads, one per ad unit id.
 */
class NativeAssetsAdSource {

    @NonNull
    private final Map<String, NativeAssetsAdAdSourceWrapper> ads = new HashMap<>();

    @Nullable
    NativeAssetsAdAdSourceWrapper get(@NonNull String adUnitId,
                                      @NonNull AdSourceValidator<NativeAssetsAdAdSourceWrapper> validator) {
        NativeAssetsAdAdSourceWrapper ad = ads.get(adUnitId);
        // A rejected ad stays stored until a remove or a later put for that unit drops it.
        return ad != null && validator.isValid(ad) ? ad : null;
    }

    void put(@NonNull NativeAssetsAdAdSourceWrapper ad) {
        ads.put(ad.getAdUnitId(), ad);
    }

    void remove(@NonNull String adUnitId) {
        ads.remove(adUnitId);
    }
}
