package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * Status of an ad server reply.
 */
public enum ResponseStatus {
    OK,
    EMPTY,
    ERROR;

    /**
     * @return the status of this name, null for null or an unknown name
     */
    @Nullable
    public static ResponseStatus parse(@Nullable String name) {
        // Unlike valueOf, an unknown or null name returns null instead of throwing; matching is
        // case-sensitive.
        for (ResponseStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }
}
