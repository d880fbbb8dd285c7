package com.belbelix.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.belbelix.sdk.mediation.BannerSize;

/**
 * A banner ad shown inside a container view.
 */
public interface BannerAd {

    @NonNull
    Context getContext();

    @NonNull
    BannerSize getBannerSize();

    @NonNull
    ViewGroup getContainerView();
}
