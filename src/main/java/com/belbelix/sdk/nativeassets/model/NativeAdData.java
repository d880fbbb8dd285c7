/*
 * Parses the server's native ad JSON into an immutable NativeAdData whose getters all read through
 * to one AdData. AdData is the only part with writable fields, its bitmaps. Instances come only
 * from Builder, whose build() is the single place that rejects an ad without title or link. That
 * rule therefore covers both parse and newBuilder. AdData.Builder makes a separate copy for the
 * resource loader to fill with bitmaps.
 */
package com.belbelix.sdk.nativeassets.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A native ad as the server sends it: its assets plus the destination link.
 * JSON: {"title","text","callToAction","rating","iconUrl","imageUrl","clickUrl","adChoice":{"iconUrl","clickUrl"}}.
 */
public class NativeAdData implements NativeAssets {

    /**
     * This instance is shared: newBuilder hands the same AdData to the new builder, so bitmaps set
     * on it show in both objects.
     */
    @NonNull
    public final AdData adData;
    @NonNull
    private final String link;

    /**
     * Private, so every instance has passed Builder.build's title and link checks.
     */
    private NativeAdData(@NonNull AdData adData, @NonNull String link) {
        this.adData = adData;
        this.link = link;
    }

    /**
     * @return null for a missing object or one without title or link.
     */
    @Nullable
    public static NativeAdData parse(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        // Title and clickUrl fall back to "" when absent, which build() then rejects; the other
        // strings fall back to null. Rating is null only when the key is missing; a present but
        // non-numeric value comes back from optDouble as NaN.
        AdData adData = new AdData(json.optString("title"), json.optString("text", null),
                json.optString("callToAction", null),
                json.has("rating") ? json.optDouble("rating") : null,
                json.optString("iconUrl", null), json.optString("imageUrl", null),
                AdChoice.parse(json.optJSONObject("adChoice")));
        // Example: {"title":"Sale"} with no clickUrl gives link "" and so null; the same object
        // with a non-empty clickUrl yields an ad.
        return new Builder(json.optString("clickUrl")).setAdData(adData).build();
    }

    @NonNull
    public Builder newBuilder() {
        // Reuses the same link and the same AdData instance, not copies. AdData.Builder gives a
        // separate AdData.
        return new Builder(link).setAdData(adData);
    }

    /**
     * Opens the ad's link in a browser.
     */
    public void openDestinationUrl(@NonNull Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start the activity. If no app can view the link, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @NonNull
    @Override
    public String getTitle() {
        return adData.title;
    }

    @Nullable
    @Override
    public String getText() {
        return adData.text;
    }

    @Nullable
    @Override
    public String getCallToAction() {
        return adData.callToAction;
    }

    @Nullable
    @Override
    public Double getRating() {
        return adData.rating;
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return adData.iconUrl;
    }

    @Nullable
    @Override
    public Bitmap getIcon() {
        return adData.icon;
    }

    @Nullable
    @Override
    public String getImageUrl() {
        return adData.imageUrl;
    }

    @Nullable
    @Override
    public Bitmap getImage() {
        return adData.image;
    }

    @Nullable
    @Override
    public AdChoice getAdChoice() {
        return adData.adChoice;
    }

    public static class Builder {
        @NonNull
        private final String link;
        @Nullable
        private AdData adData;

        private Builder(@NonNull String link) {
            this.link = link;
        }

        @NonNull
        public Builder setAdData(@Nullable AdData adData) {
            this.adData = adData;
            return this;
        }

        /**
         * @return null unless there are a title and a link.
         */
        @Nullable
        public NativeAdData build() {
            // TextUtils.isEmpty treats null and "" alike. A builder with no AdData, an empty title
            // or an empty link therefore gives null.
            return adData == null || TextUtils.isEmpty(adData.title) || TextUtils.isEmpty(link)
                    ? null : new NativeAdData(adData, link);
        }
    }

    /**
     * The assets. The bitmaps are filled in by the resource loader on its own copy.
     */
    public static class AdData {
        @NonNull
        public final String title;
        @Nullable
        public final String text;
        @Nullable
        public final String callToAction;
        @Nullable
        public final Double rating;
        @Nullable
        public final String iconUrl;
        @Nullable
        public final String imageUrl;
        @Nullable
        public final AdChoice adChoice;
        /**
         * Not final: the resource loader writes icon and image after parsing, on its background
         * thread.
         */
        @Nullable
        public Bitmap icon;
        @Nullable
        public Bitmap image;

        AdData(@NonNull String title, @Nullable String text, @Nullable String callToAction, @Nullable Double rating,
               @Nullable String iconUrl, @Nullable String imageUrl, @Nullable AdChoice adChoice) {
            this.title = title;
            this.text = text;
            this.callToAction = callToAction;
            this.rating = rating;
            this.iconUrl = iconUrl;
            this.imageUrl = imageUrl;
            this.adChoice = adChoice;
        }

        /**
         * Copies an AdData, so that loading into the copy leaves the original untouched.
         */
        public static class Builder {
            @NonNull
            private final AdData source;

            public Builder(@NonNull AdData source) {
                this.source = source;
            }

            @NonNull
            public AdData build() {
                // The AdChoice is rebuilt because the loader also writes its icon. Sharing it
                // would let loading into the copy change the original's ad choice icon.
                AdChoice adChoice = source.adChoice == null ? null
                        : new AdChoice(source.adChoice.getIconUrl(), source.adChoice.getClickUrl(), source.adChoice.icon);
                AdData copy = new AdData(source.title, source.text, source.callToAction, source.rating,
                        source.iconUrl, source.imageUrl, adChoice);
                // Bitmaps already loaded on the source carry over by reference.
                copy.icon = source.icon;
                copy.image = source.image;
                return copy;
            }
        }
    }
}
