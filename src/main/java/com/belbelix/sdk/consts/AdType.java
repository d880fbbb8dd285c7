package com.belbelix.sdk.consts;

import android.support.annotation.Nullable;

public enum AdType {
    BANNER,
    INTERSTITIAL,
    NATIVE,
    VIDEO;

    /**
     * @return the type of this name, null for null or an unknown name
     */
    @Nullable
    public static AdType parse(@Nullable String name) {
        // The match is exact and case-sensitive: "banner" gives null.
        for (AdType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        // A null name never equals a constant, so it also ends here.
        return null;
    }
}
