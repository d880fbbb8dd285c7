/*
 * Stand-in for the registry of client-side (third-party) native ad networks. No such network is
 * present in this build, so none is announced to the server.
 */
package com.belbelix.sdk.nativead.mediation;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

public final class NativeMediationAdapterRegistry {

    private NativeMediationAdapterRegistry() {
    }

    @NonNull
    public static Set<String> getAvailableAdapters() {
        return Collections.emptySet();
    }
}
