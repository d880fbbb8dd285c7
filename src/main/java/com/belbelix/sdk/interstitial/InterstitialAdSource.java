/*
 * Gives back the pooled interstitial for a unit id only when the caller's validator accepts it.
 * Wrappers are stored and removed by unit id in a shared cache, which holds one ad per unit.
 */
package com.belbelix.sdk.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.validators.AdSourceValidator;

/**
 * Hands out cached interstitials that the validator accepts.
 */
class InterstitialAdSource {

    @NonNull
    private final InterstitialAdCache cache;

    InterstitialAdSource(@NonNull InterstitialAdCache cache) {
        this.cache = cache;
    }

    @Nullable
    InterstitialAd get(@NonNull String adUnitId, @NonNull AdSourceValidator<InterstitialAd> validator) {
        InterstitialAd ad = cache.get(adUnitId);
        // A rejected ad stays in the cache; the caller just gets null.
        return ad != null && validator.isValid(ad) ? ad : null;
    }

    void put(@NonNull InterstitialAdAdSourceWrapper ad) {
        // A second wrapper for the same unit id replaces the earlier entry.
        cache.put(ad.getAdUnitId(), ad);
    }

    void remove(@NonNull String adUnitId) {
        cache.remove(adUnitId);
    }
}
