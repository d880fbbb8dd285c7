/*
 * A waterfall step telling the SDK to load the ad from a third-party network on the device. It
 * carries that network's id and its settings map beside the mediation token. Building its adapter
 * hands this command to the factory, so the factory's build method for client-ad commands makes
 * the adapter.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import java.util.Map;

/**
 * Load the ad from a third-party network on the device.
 */
public class GetClientAdCommand extends MediationCommand {

    @Nullable
    private final String adNetworkId;
    @NonNull
    private final Map<String, String> adNetworkSettings;

    public GetClientAdCommand(@Nullable String mediationToken, @Nullable String adNetworkId,
                              @NonNull Map<String, String> adNetworkSettings) {
        super(mediationToken);
        this.adNetworkId = adNetworkId;
        this.adNetworkSettings = adNetworkSettings;
    }

    @Nullable
    public String getAdNetworkId() {
        return adNetworkId;
    }

    @NonNull
    public Map<String, String> getAdNetworkSettings() {
        return adNetworkSettings;
    }

    @NonNull
    @Override
    public <A> A buildMediationAdapter(@NonNull MediationAdapterFactory<A> factory)
            throws InvalidConfigurationException {
        // Because this has the static type GetClientAdCommand here, Java picks the factory's build
        // overload for that type at compile time.
        return factory.build(this);
    }
}
