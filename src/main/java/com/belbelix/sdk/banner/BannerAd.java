package com.belbelix.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.belbelix.sdk.mediation.BannerSize;

/**
 * A banner ad shown inside a container view, obtained from {@link BannerAdPool#load}.
 */
public interface BannerAd {

    @NonNull
    Context getContext();

    @NonNull
    BannerSize getBannerSize();

    @NonNull
    ViewGroup getContainerView();

    /**
     * Reports the impression of the loaded banner.
     */
    @UiThread
    void showAd();

    /**
     * Afterwards the ad can't load again. A later BannerAdPool.load builds a new ad for the unit.
     */
    @UiThread
    void destroy();
}
