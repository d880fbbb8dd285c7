package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;

/**
 * Keeps track of NativeAssetsAd load requests and caches loaded ones in memory.
 * A cached ad is handed out again while it is unshown, unexpired and made with an equal config.
 */
public class NativeAssetsAdPool {

    /**
     * One source for the process, so ads are reused across calls and activities.
     */
    @NonNull
    private static final NativeAssetsAdSource adSource = new NativeAssetsAdSource();

    private NativeAssetsAdPool() {
        //empty constructor
    }

    /**
     * Returns the cached or a new ad for this unit; a ready cached ad is handed on again, any other
     * is loaded. The result reaches the callback.
     *
     * @param context  the activity on which the ad is shown.
     * @param adUnitId a valid ad unit id
     * @param config   resources to fetch before the ad is reported loaded
     * @param callback a callback to receive state updates.
     * @return a NativeAssetsAd instance
     */
    @UiThread
    @NonNull
    public static NativeAssetsAd load(@NonNull Context context, @NonNull String adUnitId,
                                      @NonNull NativeAssetsConfig config,
                                      @Nullable NativeAssetsAdCallback callback) {

        // The validator for this config decides whether a cached ad may be reused.
        NativeAssetsAdAdSourceWrapper ad = adSource.get(adUnitId, new NativeAssetsAdValidator(config));
        if (ad == null) {
            NativeAssetsAdImpl impl = new NativeAssetsAdImpl(context, adUnitId, config,
                    AdUnitStorage.getInstance(adUnitId, AdType.NATIVE));
            ad = new NativeAssetsAdAdSourceWrapper(impl, adSource);
            // Registration happens only when an ad is created, not when it is reused.
            ad.registerActivityCallbacks(context);
            // This replaces any cached ad for the same id that the validator refused.
            adSource.put(ad);
        }

        // A reused ad gets the new callback, replacing the old one, and is loaded again. A ready
        // one hands its result on.
        ad.setCallback(callback);
        ad.loadAd();
        return ad;
    }
}
