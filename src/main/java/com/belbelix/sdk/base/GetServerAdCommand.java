/*
 * A waterfall step asking the ad server again for the ad, carrying the request data to send beside
 * the mediation token. Building its adapter passes this command to the factory's overload for
 * server-ad commands.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

/**
 * Ask the ad server again (with the token and request data) for the ad to show.
 */
public class GetServerAdCommand extends MediationCommand {

    @Nullable
    private final String requestData;

    public GetServerAdCommand(@Nullable String mediationToken, @Nullable String requestData) {
        super(mediationToken);
        this.requestData = requestData;
    }

    @Nullable
    public String getRequestData() {
        return requestData;
    }

    @NonNull
    @Override
    public <A> A buildMediationAdapter(@NonNull MediationAdapterFactory<A> factory)
            throws InvalidConfigurationException {
        // The overload is chosen on this class's static type.
        return factory.build(this);
    }
}
