/*
 * Decides whether a pooled BannerAd can be reused for a new request. It compares the ad's context,
 * banner size and container view with those given at construction. It rejects on the first
 * mismatch and logs a warning naming that mismatch.
 */
package com.belbelix.sdk.banner.validators;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;

public class BannerAdValidator implements AdSourceValidator<BannerAd> {

    @NonNull
    private final Context context;
    @NonNull
    private final ViewGroup containerView;
    @NonNull
    private final BannerSize bannerSize;

    public BannerAdValidator(@NonNull Context context, @NonNull ViewGroup containerView, @NonNull BannerSize bannerSize) {
        this.context = context;
        this.containerView = containerView;
        this.bannerSize = bannerSize;
    }

    @Override
    public boolean isValid(@NonNull BannerAd ad) {

        // All three checks compare references, so an equal but distinct object still counts as a
        // mismatch.
        if (ad.getContext() != context) {
            Logger.warn("Ad is already initialized for different context. Possible memory leak may occur.");
            return false;
        }

        if (ad.getBannerSize() != bannerSize) {
            Logger.warn("Ad is already initialized with different BannerSize.");
            return false;
        }

        if (ad.getContainerView() != containerView) {
            Logger.warn("Ad is already initialized with different ViewGroup.");
            return false;
        }

        return true;
    }
}
