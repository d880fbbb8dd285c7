package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * Outcome of a mediation adapter's load, as reported to the ad server.
 */
public enum AdapterStatus {
    LOADED,
    ERROR;

    /**
     * @return the status of this name, null for null or an unknown name
     */
    @Nullable
    public static AdapterStatus parse(@Nullable String name) {
        // Exact, case-sensitive match on the constant name, so "loaded" gives null; null input
        // never matches.
        for (AdapterStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }
}
