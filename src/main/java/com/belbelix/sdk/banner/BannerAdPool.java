package com.belbelix.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.banner.validators.BannerAdValidator;
import com.belbelix.sdk.mediation.BannerSize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one banner ad per ad unit. A load request gets the pooled ad back when it was made for the
 * same activity, container view and size; otherwise a new ad takes its place in the pool.
 */
public class BannerAdPool {

    /**
     * Not synchronized. load() and destroy(), which calls remove(), are UI-thread methods.
     */
    @NonNull
    private static final Map<String, BannerAdImpl> ads = new HashMap<>();

    private BannerAdPool() {
        //empty constructor
    }

    /**
     * Loads a banner into the container view; every call reloads, even when the pooled ad is returned.
     *
     * @param activity      activity on which the ad is shown.
     * @param adUnitId      a valid adUnit forgeID
     * @param containerView view the banner is put in once loaded.
     * @param bannerSize    size of the banner.
     * @param callback      a callback to receive state updates; it replaces the pooled ad's one.
     * @return a BannerAd instance
     */
    @UiThread
    @NonNull
    public static BannerAd load(@NonNull Activity activity, @NonNull String adUnitId,
                                @NonNull ViewGroup containerView, @NonNull BannerSize bannerSize,
                                @Nullable BannerAdCallback callback) {
        BannerAdImpl ad = ads.get(adUnitId);
        // The pooled ad is reused only when the validator accepts it for this activity, container
        // and size. Otherwise it is dropped from the map, and its later destroy() leaves the new
        // entry in place.
        if (ad == null || !new BannerAdValidator(activity, containerView, bannerSize).isValid(ad)) {
            ad = new BannerAdImpl(activity, adUnitId, containerView, bannerSize);
            ads.put(adUnitId, ad);
        }
        // Set before loadAd(), so this load's events reach the new callback. Null clears the old
        // one.
        ad.setCallback(callback);
        ad.loadAd();
        return ad;
    }

    /**
     * Takes a destroyed ad out of the pool, unless another ad of its unit has replaced it.
     */
    static void remove(@NonNull BannerAdImpl ad) {
        // The two-argument remove matches both key and value.
        ads.remove(ad.getAdUnitId(), ad);
    }
}
