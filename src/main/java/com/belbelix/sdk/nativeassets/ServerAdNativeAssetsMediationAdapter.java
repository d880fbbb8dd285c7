package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.belbelix.sdk.network.GetAdLoadable;

import java.util.Collection;

/**
 * Wraps the adapter built from a server response; until initBelbelixAdapter has produced one,
 * every call below does nothing.
 */
class ServerAdNativeAssetsMediationAdapter
        extends ServerAdMediationAdapter<NativeAssetsMediationListener, NativeAssetsMediationAdapter>
        implements NativeAssetsMediationAdapter {

    @NonNull
    private final NativeAdResourceLoaderOptions options;
    @NonNull
    private final AdUnitStorage adUnitStorage;

    ServerAdNativeAssetsMediationAdapter(@NonNull final Context context,
                                         @NonNull final GetServerAdCommand getServerAdCommand,
                                         @NonNull final NativeAdResourceLoaderOptions options,
                                         @NonNull final GetAdLoadable adLoadable,
                                         @NonNull final AdUnitStorage adUnitStorage,
                                         @NonNull final NativeAssetsMediationListener mediationListener) {
        // The base class gets the context, command, loadable and listener; the context and
        // mediationListener fields used in initBelbelixAdapter come from there.
        super(context, getServerAdCommand, adLoadable, mediationListener);
        this.options = options;
        this.adUnitStorage = adUnitStorage;
    }

    @Override
    @NonNull
    protected NativeAssetsMediationAdapter initBelbelixAdapter(@NonNull final ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {
        // A command without native data is rejected with InvalidConfigurationException, so no
        // adapter is built that has nothing to show.
        if (showAdCommand.getNativeData() == null) {
            throw new InvalidConfigurationException("ShowAdCommand has not nativeAdData");
        }

        // Each built adapter gets its own new ViewImpressionTrackerManager and the same listener
        // this wrapper received, so its events go straight to that listener rather than through
        // this class.
        return new BelbelixNativeAssetsAdapter(
                context,
                showAdCommand.getNativeData(),
                showAdCommand.getCallbacks(),
                adUnitStorage,
                options,
                mediationListener,
                new ViewImpressionTrackerManager());
    }

    @Nullable
    @Override
    public NativeAssets getNativeAssets() {
        // Returns null until an adapter exists; when this wrapper is NativeAssetsAdImpl's adapter,
        // that null makes notifyOnAdLoaded report a failure.
        return adapter != null ? adapter.getNativeAssets() : null;
    }

    @Override
    public void performClick() {
        if (adapter != null) {
            adapter.performClick();
        }
    }

    @Override
    public void registerAdChoiceViewForClick(@NonNull final View adChoiceView) {
        if (adapter != null) {
            adapter.registerAdChoiceViewForClick(adChoiceView);
        }
    }

    @Override
    public void registerClick() {
        if (adapter != null) {
            adapter.registerClick();
        }
    }

    @Override
    public void registerImpression() {
        if (adapter != null) {
            adapter.registerImpression();
        }
    }

    @Override
    public void registerViewForImpression(@NonNull final View adElementView) {
        if (adapter != null) {
            adapter.registerViewForImpression(adElementView);
        }
    }

    /**
     * Unlike NativeAssetsAdImpl, these forwarding methods log nothing when no adapter exists;
     * registrations made before init are silently discarded.
     */
    @Override
    public void registerViewsForClick(@NonNull final Collection<View> clickableViews) {
        if (adapter != null) {
            adapter.registerViewsForClick(clickableViews);
        }
    }

    @Override
    public void unregisterViews() {
        if (adapter != null) {
            adapter.unregisterViews();
        }
    }
}
