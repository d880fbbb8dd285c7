/*
 * A banner ad that loads through BaseAd's waterfall and turns each mediation command into a banner
 * adapter. Only show commands build one; client and server commands throw, so BaseAd skips them.
 * Each built adapter gets its own BannerMediationAdapterListener bound to its command, which
 * passes that adapter's events back to this ad. The notify methods then forward them to the
 * optional callback. showAd() only registers the impression of a ready adapter, and destroy() also
 * takes the ad out of BannerAdPool.
 */
package com.belbelix.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.adapters.BelbelixBannerAdapter;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.ResponseStatus;

import java.util.Collections;

/**
 * Banner ad that shows the ad server's html creative in its container view and forwards adapter
 * events to the optional callback. No other banner network is present.
 */
class BannerAdImpl extends BaseAd<BannerMediationAdapter> implements BannerAd {

    @NonNull
    private final ViewGroup containerView;
    @NonNull
    private final BannerSize bannerSize;
    @Nullable
    private BannerAdCallback callback;

    BannerAdImpl(@NonNull Activity activity, @NonNull String adUnitId, @NonNull ViewGroup containerView,
                 @NonNull BannerSize bannerSize) {
        // The empty set goes into each ad request as availableAdapters. The storage is shared with
        // every other banner of the same unit id, so handshake state and cooldowns are shared too.
        super(activity, adUnitId, AdType.BANNER, bannerSize, Collections.<String>emptySet(),
                AdUnitStorage.getInstance(adUnitId, AdType.BANNER));
        this.containerView = containerView;
        this.bannerSize = bannerSize;
    }

    @NonNull
    @Override
    @UiThread
    protected BannerMediationAdapter buildMediationAdapter(@NonNull MediationCommand mediationCommand)
            throws InvalidConfigurationException {
        // A new listener is made for each command, so events from an older command's adapter fail
        // BaseAd.isCurrent and are ignored.
        return mediationCommand.buildMediationAdapter(
                new BannerMediationAdapterFactory(new BannerMediationAdapterListener(mediationCommand)));
    }

    /**
     * Replaces any earlier callback; with null, every notify method below does nothing.
     */
    void setCallback(@Nullable BannerAdCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public BannerSize getBannerSize() {
        return bannerSize;
    }

    @NonNull
    @Override
    public ViewGroup getContainerView() {
        return containerView;
    }

    @Override
    @UiThread
    public void showAd() {
        // Both the READY state and an adapter are required; otherwise only a log line is written.
        // After the adapter reports a show, the state becomes SHOWN, so a second showAd() does
        // nothing.
        if (!isReady() || adapter == null) {
            Logger.info("Can't show ad ID: " + adUnitId + ". Cause it's not ready. State is " + adState);
            return;
        }
        adapter.registerImpression();
    }

    /**
     * Also takes the ad out of the pool.
     */
    @Override
    @UiThread
    public void destroy() {
        // super.destroy() marks the ad DESTROYED and releases its adapter and loader before the ad
        // leaves the pool.
        super.destroy();
        // The pool removes this ad only while it is still the pooled entry for its unit.
        BannerAdPool.remove(this);
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    protected void notifyOnAdLoaded() {
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            // The opened event is delivered to the callback as onAdShown.
            callback.onAdShown(this);
        }
    }

    /**
     * Builds the banner adapter of a show command; client and server commands are skipped.
     */
    private class BannerMediationAdapterFactory extends MediationAdapterFactory<BannerMediationAdapter> {

        @NonNull
        private final BannerMediationListener listener;

        private BannerMediationAdapterFactory(@NonNull BannerMediationListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public BannerMediationAdapter build(@NonNull GetClientAdCommand mediationCommand)
                throws InvalidConfigurationException {
            // Throwing here makes BaseAd log the command and move on to the next one in the
            // waterfall.
            throw new InvalidConfigurationException("Ad network " + mediationCommand.getAdNetworkId() + " is not available");
        }

        @NonNull
        @Override
        public BannerMediationAdapter build(@NonNull GetServerAdCommand mediationCommand)
                throws InvalidConfigurationException {
            // As with client commands, the throw makes BaseAd skip a server command.
            throw new InvalidConfigurationException("Server commands are not supported for banners");
        }

        @NonNull
        @Override
        public BannerMediationAdapter build(@NonNull ShowAdCommand mediationCommand)
                throws InvalidConfigurationException {
            // The cast relies on the ad always being constructed with an Activity.
            return new BelbelixBannerAdapter((Activity) context, containerView, mediationCommand.getHtml(),
                    mediationCommand.getCallbacks(), listener);
        }
    }

    /**
     * Adds no behaviour of its own; it gives BaseMediationAdapterListener the
     * BannerMediationListener type that BelbelixBannerAdapter takes.
     */
    private class BannerMediationAdapterListener
            extends BaseMediationAdapterListener<BannerMediationAdapter, BannerAdImpl>
            implements BannerMediationListener {

        private BannerMediationAdapterListener(@NonNull MediationCommand mediationCommand) {
            super(BannerAdImpl.this, mediationCommand);
        }
    }
}
