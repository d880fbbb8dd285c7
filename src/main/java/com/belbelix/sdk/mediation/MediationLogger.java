package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * The logger handed to third-party network adapters.
 */
public final class MediationLogger {

    /**
     * The only instance; the private constructor prevents any other.
     */
    @NonNull
    public static final MediationLogger LOGGER = new MediationLogger();

    private MediationLogger() {
    }
}
