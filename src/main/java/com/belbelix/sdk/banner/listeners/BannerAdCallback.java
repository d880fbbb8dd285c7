/*
 * Receives a banner ad's state updates; each method gets the ad concerned, and onAdFailed also
 * gets the response status.
 */
package com.belbelix.sdk.banner.listeners;

import android.support.annotation.NonNull;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.mediation.ResponseStatus;

/**
 * State updates of a banner ad.
 */
public interface BannerAdCallback {

    void onAdLoaded(@NonNull BannerAd ad);

    void onAdFailed(@NonNull BannerAd ad, @NonNull ResponseStatus responseStatus);

    void onAdShown(@NonNull BannerAd ad);

    void onAdClicked(@NonNull BannerAd ad);

    void onAdClosed(@NonNull BannerAd ad);
}
