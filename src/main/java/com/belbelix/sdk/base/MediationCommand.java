package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

/**
 * One step of the waterfall the ad server returns; it picks its build method of the factory.
 */
public abstract class MediationCommand {

    /**
     * Sent back with the step's later calls. May be null.
     */
    @Nullable
    private final String mediationToken;

    MediationCommand(@Nullable String mediationToken) {
        this.mediationToken = mediationToken;
    }

    @Nullable
    public String getMediationToken() {
        return mediationToken;
    }

    /**
     * Each subclass implements this as factory.build(this), so the overload is chosen from the
     * subclass type at compile time. A new command type therefore needs a matching factory
     * overload.
     */
    @NonNull
    public abstract <A> A buildMediationAdapter(@NonNull MediationAdapterFactory<A> factory)
            throws InvalidConfigurationException;
}
