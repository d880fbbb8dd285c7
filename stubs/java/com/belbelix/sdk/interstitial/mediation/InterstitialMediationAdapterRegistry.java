/*
 * Stand-in for the registry of client-side (third-party) interstitial networks. No such network is
 * present in this build: the set is empty and building an adapter fails.
 */
package com.belbelix.sdk.interstitial.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationLogger;

import java.util.Collections;
import java.util.Set;

public final class InterstitialMediationAdapterRegistry {

    private InterstitialMediationAdapterRegistry() {
    }

    @NonNull
    public static Set<String> getAvailableAdapters() {
        return Collections.emptySet();
    }

    @NonNull
    public static InterstitialMediationAdapter build(@NonNull String adNetworkId,
                                                     @NonNull Activity activity,
                                                     @NonNull AdRequestData adRequestData,
                                                     @NonNull InterstitialMediationListener listener,
                                                     @NonNull MediationLogger logger)
            throws InvalidConfigurationException {
        throw new InvalidConfigurationException("Ad network " + adNetworkId + " is not available");
    }
}
