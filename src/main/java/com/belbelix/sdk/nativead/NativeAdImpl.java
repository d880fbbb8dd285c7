/*
 * Runs a BaseAd through native-assets mediation. The constructor supplies the native adapter
 * registry and the storage for this unit. buildMediationAdapter creates each adapter with the
 * loader options and a listener bound to its command. The load and fail hooks forward only the ad
 * itself to the owning Listener. renderAdView works only after a successful load; before that the
 * adapter or its assets are missing and it only logs.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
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
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.nativeassets.NativeAssetsMediationAdapter;
import com.belbelix.sdk.nativeassets.NativeAssetsMediationAdapterFactory;
import com.belbelix.sdk.nativeassets.NativeAssetsMediationListener;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.util.Collections;
import java.util.UUID;

/**
 * One native ad of a list. It loads like a native assets ad and renders its assets into a
 * {@link NativeAdView}, which then counts clicks and impressions.
 */
public class NativeAdImpl extends BaseAd<NativeAssetsMediationAdapter> implements NativeAd {

    interface Listener {
        void onAdLoaded(@NonNull NativeAdImpl ad);

        void onAdFailed(@NonNull NativeAdImpl ad);
    }

    /**
     * The only ad renderer present, so all ads share the first view type slot.
     */
    private static final int BELBELIX_ADAPTER_ID = 1;

    /**
     * Random per instance, so a recycled NativeAdView can tell whether it already shows this ad.
     */
    @NonNull
    public final String id = UUID.randomUUID().toString();
    /**
     * Every instance carries the same value, taken from the constant above.
     */
    public final int adapterId = BELBELIX_ADAPTER_ID;

    @NonNull
    private final NativeAdResourceLoaderOptions options;
    @NonNull
    private final Listener listener;

    NativeAdImpl(@NonNull Context context, @NonNull String adUnitId,
                 @NonNull NativeAdResourceLoaderOptions options, @NonNull Listener listener) {
        // Uses the interstitial banner size and the storage shared by this unit id and the native
        // type.
        super(context, adUnitId, AdType.NATIVE, BannerSize.BANNER_SIZE_INTERSTITIAL,
                NativeMediationAdapterRegistry.getAvailableAdapters(),
                AdUnitStorage.getInstance(adUnitId, AdType.NATIVE));
        this.options = options;
        this.listener = listener;
    }

    @NonNull
    @Override
    @UiThread
    protected NativeAssetsMediationAdapter buildMediationAdapter(@NonNull MediationCommand mediationCommand)
            throws InvalidConfigurationException {
        // A new listener for each command ties every adapter's events to the command that built
        // it.
        return mediationCommand.buildMediationAdapter(new NativeAssetsMediationAdapterFactory(
                context, adUnitId, options, adUnitStorage, new NativeAdMediationAdapterListener(mediationCommand)));
    }

    @Override
    public void renderAdView(@NonNull NativeAdView adView) {
        // Both a missing adapter and an adapter without assets end here with a log line; nothing
        // is bound or registered.
        NativeAssets assets = adapter != null ? adapter.getNativeAssets() : null;
        if (assets == null) {
            Logger.error("Can't render native ad " + id + ". Cause it's not ready. State is " + adState);
            return;
        }
        adView.bind(assets);
        // The whole ad view is the only click target; its child views are not registered one by
        // one.
        adapter.registerViewsForClick(Collections.<View>singletonList(adView));
        adapter.registerViewForImpression(adView);
    }

    @Override
    protected void notifyOnAdLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    protected void notifyOnAdFailed(@NonNull ResponseStatus responseStatus) {
        // The response status is dropped; the list listener learns only which ad failed.
        listener.onAdFailed(this);
    }

    @Override
    protected void notifyOnAdClicked() {
        // the list callback has no such event
    }

    @Override
    protected void notifyOnAdClosed() {
        // there is no such event for native
    }

    @Override
    protected void notifyOnAdOpened() {
        // the list callback has no such event
    }

    private final class NativeAdMediationAdapterListener
            extends BaseMediationAdapterListener<NativeAssetsMediationAdapter, NativeAdImpl>
            implements NativeAssetsMediationListener {

        /**
         * Binds the base listener to this outer ad and to the command that built the adapter.
         */
        private NativeAdMediationAdapterListener(@NonNull MediationCommand mediationCommand) {
            super(NativeAdImpl.this, mediationCommand);
        }
    }
}
