/*
 * The contract of a full-screen ad handed to apps: callback registration, reload, show, readiness,
 * its unit id and context, and release. The methods marked UiThread must be called on the UI
 * thread.
 */
package com.belbelix.sdk.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

/**
 * A full screen ad, obtained from {@link InterstitialAdPool#load}.
 */
public interface InterstitialAd {

    void setCallback(@Nullable InterstitialAdCallback callback);

    @Nullable
    InterstitialAdCallback getCallback();

    @UiThread
    void reloadAd();

    @UiThread
    void showAd();

    boolean isReady();

    @NonNull
    String getAdUnitId();

    @NonNull
    Context getContext();

    @UiThread
    void destroy();
}
