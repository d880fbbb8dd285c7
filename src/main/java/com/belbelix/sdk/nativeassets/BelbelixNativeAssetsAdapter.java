/*
 * Serves an ad whose data is already parsed, by loading its resources and reporting the outcome to
 * mediation. loadAd starts CDN latency timing and asks the resource loader to fetch the resources.
 * The loader answers through onAllResourceLoaded or onFailedToLoad; both stop the timing and tell
 * the mediation listener whether the banner loaded. Clicks and impressions are reported with the
 * URLs held in Callbacks, and impression tracking is delegated to the tracker manager. Once
 * invalidateAd sets isDestroyed, loading, reporting and late loader callbacks are ignored.
 */
package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.internal.listeners.OpenUrlClickListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.mediation.ViewImpressionTracker;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.nativeassets.model.AdChoice;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.belbelix.sdk.network.parsers.Callbacks;

import java.io.IOException;
import java.util.Collection;

class BelbelixNativeAssetsAdapter
        implements NativeAssetsMediationAdapter, ViewImpressionTracker.Listener, View.OnClickListener,
        NativeAdResourceLoader.Listener, Latent {

    /**
     * Timed from loadAd until either loader callback. getLatency builds a fresh result from it on
     * each call.
     */
    @NonNull
    private final Latency.Builder latency;
    @NonNull
    private final VisibilityChecker visibilityChecker;
    /**
     * Not final: onAllResourceLoaded replaces it with the version that carries loaded resources.
     * Until then, getNativeAssets returns the pre-load data.
     */
    @NonNull
    private NativeAdData nativeAdData;
    @NonNull
    private final NativeAdResourceLoaderOptions options;
    @NonNull
    private final NativeAssetsMediationListener mediationListener;
    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;
    @NonNull
    private final Context context;
    @NonNull
    private final AdUnitStorage adUnitStorage;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;

    @NonNull
    private final Callbacks callbacks;

    /**
     * Set by invalidateAd and never cleared. Once true, load, click and impression reports and
     * loader callbacks all return early.
     */
    private boolean isDestroyed;

    BelbelixNativeAssetsAdapter(@NonNull Context context,
                                 @NonNull NativeAdData nativeAdData,
                                 @NonNull Callbacks callbacks,
                                 @NonNull AdUnitStorage adUnitStorage,
                                 @NonNull NativeAdResourceLoaderOptions options,
                                 @NonNull NativeAssetsMediationListener mediationListener,
                                 @NonNull ViewImpressionTrackerManager trackerManager) {
        // Builds its own resource loader, latency builder and standalone visibility checker; the
        // testing constructor takes these as arguments.
        this(context, nativeAdData, callbacks, options, new NativeAdResourceLoader(context), new Latency.Builder(),
                new StandaloneVisibilityChecker(), adUnitStorage, mediationListener, trackerManager);
    }

    @VisibleForTesting
    BelbelixNativeAssetsAdapter(@NonNull Context context,
                                 @NonNull NativeAdData nativeAdData,
                                 @NonNull Callbacks callbacks,
                                 @NonNull NativeAdResourceLoaderOptions options,
                                 @NonNull NativeAdResourceLoader resourceLoader,
                                 @NonNull Latency.Builder latency,
                                 @NonNull VisibilityChecker visibilityChecker,
                                 @NonNull AdUnitStorage adUnitStorage,
                                 @NonNull NativeAssetsMediationListener mediationListener,
                                 @NonNull ViewImpressionTrackerManager trackerManager) {
        this.context = context;
        this.nativeAdData = nativeAdData;
        this.options = options;
        this.resourceLoader = resourceLoader;
        this.latency = latency;
        this.visibilityChecker = visibilityChecker;
        this.adUnitStorage = adUnitStorage;
        this.callbacks = callbacks;
        this.mediationListener = mediationListener;
        this.impressionTrackerManager = trackerManager;
    }

    @Nullable
    @Override
    public Latency getLatency() {
        return latency.build();
    }

    @Nullable
    @Override
    public NativeAssets getNativeAssets() {
        return nativeAdData;
    }

    @Override
    public void interruptLoadAd() {
        // invalidateAd runs first, so loader callbacks that arrive later are dropped. A second
        // call finds isDestroyed already set and reports nothing.
        if (!isDestroyed) {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        unregisterViews();
        // Tracked views are cleared before the loader is released. After this the adapter will not
        // load again.
        resourceLoader.release();
    }

    @Override
    public void loadAd() {
        if (!isDestroyed) {
            mediationListener.onStartLoad();
            latency.startCdnMeasure();
            // The loader works on a copy built from the current adData and returns the loaded
            // version through one of the listener callbacks.
            resourceLoader.load(new NativeAdData.AdData.Builder(nativeAdData.adData).build(), options, this);
        }
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }


    @Override
    public void onAllResourceLoaded(@NonNull final NativeAdData.AdData adData) {
        if (!isDestroyed) {
            latency.stopCdnMeasure();

            // Merges the loaded adData into a new NativeAdData. If the builder returns null, that
            // is reported as an ERROR load failure and nothing is stored.
            final NativeAdData loadedData = nativeAdData.newBuilder()
                    .setAdData(adData)
                    .build();

            if (loadedData == null) {
                Logger.error("[Belbelix] fail to load resources");
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            } else {
                nativeAdData = loadedData;
                mediationListener.onBannerLoaded();
            }
        }
    }

    @Override
    public void onClick(@NonNull final View v) {
        performClick();
    }

    @Override
    public void onFailedToLoad(@NonNull IOException e) {
        if (!isDestroyed) {
            latency.stopCdnMeasure();
            Logger.error("[Belbelix] fail to load resources");
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void performClick() {
        if (!isDestroyed) {
            // The click is reported with both click and impression URLs, then the destination
            // opens. registerClick differs in that it only reports.
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            nativeAdData.openDestinationUrl(context);
        }
    }

    @Override
    public void recordImpression(@NonNull final View view) {
        registerImpression();
    }


    @Override
    public void registerAdChoiceViewForClick(@NonNull final View adChoiceView) {
        final AdChoice adChoice = nativeAdData.getAdChoice();
        if (adChoice != null) {
            // A listener is set only when the ad carries an AdChoice. The view then opens the
            // AdChoice click URL, whether or not the adapter is destroyed.
            adChoiceView.setOnClickListener(new OpenUrlClickListener(adChoice.getClickUrl()));
        }
    }

    @Override
    public void registerClick() {
        if (!isDestroyed) {
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
        }
    }

    @Override
    public void registerImpression() {
        if (!isDestroyed) {
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    @Override
    public void registerViewForImpression(@NonNull final View view) {
        // The manager tracks the view with the ad unit's impression options and this adapter's
        // visibility checker. It calls back recordImpression, which reports the show through
        // registerImpression.
        impressionTrackerManager.add(view, this, adUnitStorage.getImpressionOptions(), visibilityChecker);
    }

    @Override
    public void registerViewsForClick(@NonNull final Collection<View> views) {
        for (final View view : views) {
            // Any click listener already on each view is replaced. A tap reaches performClick
            // through onClick.
            view.setOnClickListener(this);
        }
    }

    @Override
    public void unregisterViews() {
        impressionTrackerManager.clear();
    }

    @Override
    public void onActivityPaused() {
        // nothing to do
    }

    @Override
    public void onActivityResumed() {
        // nothing to do
    }
}
