/*
 * Wraps a native-assets ad unit on top of BaseAd. buildMediationAdapter turns each
 * MediationCommand into a NativeAssetsMediationAdapter through a factory fed with this ad's config
 * options, and an inner listener bound to this instance receives that adapter's events. The notify
 * hooks pass those events to the optional NativeAssetsAdCallback. The register, click and
 * impression methods forward to the inherited adapter field. Both paths rely on state held in
 * BaseAd (adapter, adState), so view and click calls made before an adapter exists only log the
 * state and do nothing else.
 */
package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.util.Collection;
import java.util.Collections;

public class NativeAssetsAdImpl extends BaseAd<NativeAssetsMediationAdapter> implements NativeAssetsAd {

    /**
     * Kept here rather than passed to super; it supplies the adapter options and is returned
     * unchanged by getConfig.
     */
    @NonNull
    private final NativeAssetsConfig config;

    /**
     * Every notify hook checks this first, so events that arrive with no callback set are dropped,
     * not buffered.
     */
    @Nullable
    private NativeAssetsAdCallback callback;

    NativeAssetsAdImpl(@NonNull final Context context,
                       @NonNull final String adUnitId,
                       @NonNull final NativeAssetsConfig config,
                       @NonNull final AdUnitStorage adUnitStorage) {
        // The ad type, size and empty string set are the same for every native ad; only the
        // context, ad unit id and storage differ per instance.
        super(context, adUnitId, AdType.NATIVE, BannerSize.BANNER_SIZE_INTERSTITIAL, Collections.<String>emptySet(), adUnitStorage);
        this.config = config;
    }

    @Override
    @NonNull
    @UiThread
    protected NativeAssetsMediationAdapter buildMediationAdapter(@NonNull final MediationCommand mediationCommand)
            throws InvalidConfigurationException {

        // A new listener is made per command and is tied both to this ad, through the inner class,
        // and to the command, so each built adapter reports back to this instance with the command
        // that produced it.
        final NativeAssetsMediationAdapterListener nativeAssetsMediationAdapterListener =
                new NativeAssetsMediationAdapterListener(mediationCommand);

        // Only the options part of the config reaches the factory; the rest of NativeAssetsConfig
        // stays with this ad.
        final NativeAssetsMediationAdapterFactory factory = new NativeAssetsMediationAdapterFactory(
                context, adUnitId, config.options, adUnitStorage, nativeAssetsMediationAdapterListener
        );

        // The command decides what the factory builds; an InvalidConfigurationException from it
        // propagates to the caller.
        return mediationCommand.buildMediationAdapter(factory);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Nullable
    @Override
    public NativeAssetsAdCallback getCallback() {
        return callback;
    }

    @Override
    @NonNull
    public NativeAssetsConfig getConfig() {
        return config;
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        // there is no such event for native
    }

    @Override
    protected void notifyOnAdFailed(@NonNull final ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    protected void notifyOnAdLoaded() {
        if (callback != null) {
            // A load counts as success only if the adapter returns non-null assets; a missing
            // adapter or null assets becomes onAdFailed with ResponseStatus.ERROR, so each call
            // gives the callback exactly one of the two events.
            final NativeAssets nativeAssets =
                    adapter != null ? adapter.getNativeAssets() : null;

            if (nativeAssets != null) {
                callback.onAdLoaded(this, nativeAssets);
            } else {
                // No assets available, report the load as failed
                Logger.error("Failed to load ");

                callback.onAdFailed(this, ResponseStatus.ERROR);
            }
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    /**
     * Like every view and click method below, it forwards only when the adapter exists; otherwise
     * it logs adState and the call is lost rather than queued, so it only has an effect after an
     * adapter has been built.
     */
    void performClick() {
        if (adapter != null) {
            adapter.performClick();
        } else {
            Logger.error("Can't performClick(). Cause it's not ready." +
                    " State is " + adState);
        }
    }

    /**
     * Registers the "ad choice" view for click tracking.
     *
     * @param adChoiceView the ad view that is the "ad choice" icon.
     */
    @Override
    public void registerAdChoiceViewForClick(@NonNull final View adChoiceView) {
        if (adapter != null) {
            adapter.registerAdChoiceViewForClick(adChoiceView);
        }else {
            Logger.error("Can't registerAdChoiceViewForClick(). Cause it's not ready." +
                    " State is " + adState);
        }
    }

    /**
     * Package-private, as are performClick and registerImpression, so only classes in this package
     * can trigger clicks and impressions directly.
     */
    void registerClick() {
        if (adapter != null) {
            adapter.registerClick();
        } else {
            Logger.error("Can't registerClick(). Cause it's not ready." +
                    " State is " + adState);
        }
    }

    void registerImpression() {
        if (adapter != null) {
            adapter.registerImpression();
        } else {
            Logger.error("Can't registerImpression(). Cause it's not ready." +
                    " State is " + adState);
        }
    }


    @Override
    public void registerViewForImpression(@NonNull final View adElementView) {
        if (adapter != null) {
            adapter.registerViewForImpression(adElementView);
        } else {
            Logger.error("Can't registerViewForImpression(). Cause it's not ready." +
                    " State is " + adState);
        }
    }


    /**
     * Register the collection of views that used for click
     *
     * @param clickableViews the collection if views to be registered for click
     */
    @Override
    public void registerViewsForClick(@NonNull final Collection<View> clickableViews) {
        if (adapter != null) {
            adapter.registerViewsForClick(clickableViews);
        } else {
            Logger.error("Can't registerViewsForClick(). Cause it's not ready." +
                    " State is " + adState);
        }
    }


    /**
     * @deprecated use {@code NativeAssetsAdPool.load()} instead.
     */
    @Deprecated
    @UiThread
    @Override
    public void reloadAd() {
        // Only logs an error; nothing is reloaded and no callback fires.
        Logger.error("`reloadAd()` call is deprecated. Please use `NativeAssetsAdPool.load()` method instead");
    }

    @Override
    public void setCallback(@Nullable final NativeAssetsAdCallback callback) {
        // The new callback applies from the next notify on; passing null stops all later events.
        this.callback = callback;
    }

    /**
     * Unregisters the views previously registered with the adapter.
     */
    @Override
    public void unregisterViews() {
        if (adapter != null) {
            adapter.unregisterViews();
        } else {
            Logger.error("Can't unregisterViews(). Cause it's not ready." +
                    " State is " + adState);
        }
    }

    /**
     * Non-static, so each listener holds a reference to its enclosing ad; it declares no methods,
     * so all of its behaviour comes from BaseMediationAdapterListener.
     */
    @VisibleForTesting
    final class NativeAssetsMediationAdapterListener extends BaseMediationAdapterListener<NativeAssetsMediationAdapter, NativeAssetsAdImpl> implements
            NativeAssetsMediationListener {

        private NativeAssetsMediationAdapterListener(final MediationCommand mediationCommand) {
            // Hands the enclosing ad and the command to the base listener; the private constructor
            // means only this class creates listeners.
            super(NativeAssetsAdImpl.this, mediationCommand);
        }
    }
}
