/*
 * Lifecycle events of an interstitial ad, each naming the ad it concerns; a failure also carries
 * the response status.
 */
package com.belbelix.sdk.interstitial.listeners;

import android.support.annotation.NonNull;

import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.mediation.ResponseStatus;

/**
 * State updates of an interstitial ad.
 */
public interface InterstitialAdCallback {

    void onAdLoaded(@NonNull InterstitialAd ad);

    void onAdFailed(@NonNull InterstitialAd ad, @NonNull ResponseStatus responseStatus);

    void onAdOpened(@NonNull InterstitialAd ad);

    void onAdClicked(@NonNull InterstitialAd ad);

    void onAdClosed(@NonNull InterstitialAd ad);
}
