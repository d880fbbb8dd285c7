/*
 * Turns each of the three mediation command kinds into a NativeAssetsMediationAdapter. Every
 * adapter built gets the context, loader options, ad unit storage and listener given at
 * construction. Client commands always fail with InvalidConfigurationException. Server commands
 * fail when their token or request data is empty; otherwise they get a GetAdCall wrapped in a
 * GetAdLoadable. Show commands fail without native data. The factory keeps no state beyond its
 * constructor arguments, so one instance can serve any number of commands.
 */
package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.Collections;

/**
 * Builds the adapter for a native command: a server command fetches the ad first, a show command
 * carries it. No client (third-party) native network is present.
 */
public class NativeAssetsMediationAdapterFactory extends MediationAdapterFactory<NativeAssetsMediationAdapter> {

    @NonNull
    private final Context context;
    @NonNull
    private final String adUnitId;
    @NonNull
    private final NativeAdResourceLoaderOptions options;
    @NonNull
    private final AdUnitStorage adUnitStorage;
    @NonNull
    private final NativeAssetsMediationListener listener;

    public NativeAssetsMediationAdapterFactory(@NonNull Context context, @NonNull String adUnitId,
                                               @NonNull NativeAdResourceLoaderOptions options,
                                               @NonNull AdUnitStorage adUnitStorage,
                                               @NonNull NativeAssetsMediationListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.options = options;
        this.adUnitStorage = adUnitStorage;
        this.listener = listener;
    }

    @NonNull
    @Override
    public NativeAssetsMediationAdapter build(@NonNull GetClientAdCommand mediationCommand)
            throws InvalidConfigurationException {
        // Thrown for every client command whatever its contents, so callers must handle
        // InvalidConfigurationException for this kind. The message carries the command's ad
        // network id.
        throw new InvalidConfigurationException("Ad network " + mediationCommand.getAdNetworkId() + " is not available");
    }

    @NonNull
    @Override
    public NativeAssetsMediationAdapter build(@NonNull GetServerAdCommand mediationCommand)
            throws InvalidConfigurationException {
        final String requestData = mediationCommand.getRequestData();
        final String mediationToken = mediationCommand.getMediationToken();
        // Both values go into the follow-up request body. TextUtils.isEmpty treats null and ""
        // alike, so either one missing or empty rejects the command before any network object is
        // built.
        if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(mediationToken)) {
            throw new InvalidConfigurationException("Not all mandatory parameters are present");
        }

        // The follow-up call reports no available adapters and asks for a NATIVE ad with the
        // interstitial banner size. It gets a fresh HttpClient and reads its endpoint and
        // handshake key from the shared storage.
        GetAdCall getAdCall = new GetAdCall(adUnitId, Collections.<String>emptySet(), AdType.NATIVE,
                BannerSize.BANNER_SIZE_INTERSTITIAL, mediationToken, requestData, adUnitStorage, new HttpClient());
        return new ServerAdNativeAssetsMediationAdapter(context, mediationCommand, options,
                new GetAdLoadable(context, getAdCall), adUnitStorage, listener);
    }

    @NonNull
    @Override
    public NativeAssetsMediationAdapter build(@NonNull ShowAdCommand mediationCommand)
            throws InvalidConfigurationException {
        if (mediationCommand.getNativeData() == null) {
            throw new InvalidConfigurationException("ShowAdCommand has not nativeAdData");
        }
        // The native data is read again here; the null check above is what makes it non-null for
        // the adapter. Each adapter gets its own ViewImpressionTrackerManager.
        return new BelbelixNativeAssetsAdapter(context, mediationCommand.getNativeData(),
                mediationCommand.getCallbacks(), adUnitStorage, options, listener, new ViewImpressionTrackerManager());
    }
}
