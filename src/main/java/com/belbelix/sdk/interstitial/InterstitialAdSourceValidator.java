/*
 * Accepts a pooled interstitial only if it was created for the same Context instance; otherwise it
 * logs a warning and rejects the ad.
 */
package com.belbelix.sdk.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

class InterstitialAdSourceValidator implements AdSourceValidator<InterstitialAd> {

    @NonNull
    private final Context context;

    InterstitialAdSourceValidator(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid(@NonNull InterstitialAd ad) {
        // This is a reference comparison, so a different Activity instance always fails the check.
        if (ad.getContext() != context) {
            Logger.warn("Ad is already initialized for different context. Possible memory leak may occur.");
            return false;
        }
        return true;
    }
}
