/*
 * Wraps a real interstitial kept in the pool. It registers itself as that ad's callback and
 * forwards each event to the app's callback with itself as the ad, so apps only ever see the
 * wrapper. Other calls go straight to the inner ad. Destroy also drops the unit's pool entry, so a
 * later request for that unit won't get back a destroyed ad.
 */
package com.belbelix.sdk.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.ResponseStatus;

/**
 * The pooled interstitial handed to callers: it relays the ad's callbacks with itself as the ad,
 * and leaves the pool when destroyed.
 */
class InterstitialAdAdSourceWrapper implements InterstitialAd, InterstitialAdCallback {

    @NonNull
    private final InterstitialAdImpl ad;
    @NonNull
    private final InterstitialAdSource adSource;
    @Nullable
    private InterstitialAdCallback callback;

    InterstitialAdAdSourceWrapper(@NonNull InterstitialAdImpl ad, @NonNull InterstitialAdSource adSource) {
        this.ad = ad;
        this.adSource = adSource;
        // The wrapper must sit in the inner ad's callback slot for the relays below to fire. Apps
        // set their callback on the wrapper, not on the inner ad.
        ad.setCallback(this);
    }

    @Override
    public void setCallback(@Nullable InterstitialAdCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public InterstitialAdCallback getCallback() {
        return callback;
    }

    @Override
    public void reloadAd() {
        ad.reloadAd();
    }

    @Override
    public void showAd() {
        ad.showAd();
    }

    @Override
    public boolean isReady() {
        return ad.isReady();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @NonNull
    @Override
    public Context getContext() {
        return ad.getContext();
    }

    @Override
    public void destroy() {
        ad.destroy();
        // Removal goes by unit id, so it drops whatever entry is stored under that id.
        adSource.remove(getAdUnitId());
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    @Override
    public void onAdFailed(@NonNull InterstitialAd ad, @NonNull ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd ad) {
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd ad) {
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd ad) {
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }
}
