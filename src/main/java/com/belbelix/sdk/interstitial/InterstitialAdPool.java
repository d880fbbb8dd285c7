package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

/**
 * Keep track of InterstitialAd's load requests and cache in memory loaded ones.
 * In case of reload request, checks if there is already an ad instance with the same adUnitId and return it.
 */
public class InterstitialAdPool {

    @NonNull
    private static final InterstitialAdSource adSource = new InterstitialAdSource(InterstitialAdCache.getDefault());

    private InterstitialAdPool() {
        //empty constructor
    }

    /**
     * Returns the cached ad for this unit if it was made with the same activity; otherwise creates
     * one and registers it in the pool.
     */
    @NonNull
    private static InterstitialAd getInterstitial(@NonNull Activity activity, @NonNull String adUnitId,
                                                 @Nullable InterstitialAdCallback callback) {

        InterstitialAd ad = adSource.get(adUnitId, new InterstitialAdSourceValidator(activity));
        if (ad == null) {
            InterstitialAdImpl impl = new InterstitialAdImpl(activity, adUnitId);
            // The wrapper holds the pool reference and is what callers receive, not the bare
            // implementation.
            InterstitialAdAdSourceWrapper adSourceWrapper = new InterstitialAdAdSourceWrapper(impl, adSource);
            adSource.put(adSourceWrapper);
            ad = adSourceWrapper;
        }

        // A reused ad takes the new callback, replacing any earlier one, including with null.
        ad.setCallback(callback);

        return ad;
    }

    /**
     * Create a new InterstitialAd instance. this will load and return an InterstitialAd with
     * no callback set.
     *
     * @param activity activity on which will be presented the ad.
     * @param adUnitId a valid adUnit forgeID
     * @return an InterstitialAd instance
     */
    public static InterstitialAd load(@NonNull Activity activity, @NonNull String adUnitId) {
        return load(activity, adUnitId, null);
    }

    /**
     * Create a new InterstitialAd instance. this will load and return an InterstitialAd instance,
     * with a specific {InterstitialAdCallback}
     *
     * @param activity activity on which will be presented the ad.
     * @param adUnitId a valid adUnit forgeID
     * @param callback a callback to receive state updates.
     * @return an InterstitialAd obejct
     */
    @UiThread
    @NonNull
    public static InterstitialAd load(@NonNull Activity activity, @NonNull String adUnitId,
                                      @Nullable InterstitialAdCallback callback) {

        // Every call reloads, even when a cached instance is returned.
        InterstitialAd ad = getInterstitial(activity, adUnitId, callback);
        ad.reloadAd();
        return ad;
    }
}
