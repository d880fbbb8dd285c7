package com.belbelix.sdk.vast.domain;

import android.support.annotation.Nullable;

/**
 * Media file delivery, which may be progressive or streaming
 */
enum Delivery {

    STREAMING,
    PROGRESSIVE;


    /**
     * Gets an instance of {@link Delivery} from a value.
     * @param value preferably a value from VAST
     * @return a delivery instance or null if <code>value</code> is malformed
     */
    @Nullable
    public static Delivery parse(@Nullable String value) {
        // Matches case-insensitively, so "progressive" and "Progressive" both map to PROGRESSIVE;
        // a null value matches nothing and yields null.
        for (Delivery delivery : values()) {
            if (delivery.name().equalsIgnoreCase(value)) {
                return delivery;
            }
        }
        return null;
    }
}
