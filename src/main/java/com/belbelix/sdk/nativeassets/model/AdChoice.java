package com.belbelix.sdk.nativeassets.model;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * The "ad choices" badge: an icon that opens the click url.
 */
public class AdChoice {

    @Nullable
    private final String iconUrl;
    @NonNull
    private final String clickUrl;
    /**
     * Filled in by the resource loader when prefetched.
     */
    @Nullable
    public Bitmap icon;

    /**
     * Takes an icon so that a copy of an AdData keeps an already loaded badge icon.
     */
    AdChoice(@Nullable String iconUrl, @NonNull String clickUrl, @Nullable Bitmap icon) {
        this.iconUrl = iconUrl;
        this.clickUrl = clickUrl;
        this.icon = icon;
    }

    /**
     * @return null when the object has no click url.
     */
    @Nullable
    static AdChoice parse(@Nullable JSONObject json) {
        // A missing object or a missing clickUrl gives "", so no AdChoice is made. A missing
        // iconUrl stays null.
        String clickUrl = json == null ? "" : json.optString("clickUrl");
        return clickUrl.isEmpty() ? null : new AdChoice(json.optString("iconUrl", null), clickUrl, null);
    }

    @Nullable
    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    public String getClickUrl() {
        return clickUrl;
    }
}
