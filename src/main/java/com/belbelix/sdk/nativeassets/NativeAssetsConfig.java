/*
 * Wraps resource loader options built from three prefetch flags, and compares by those options, so
 * two configs built separately with the same flags count as equal; both equals and hashCode go
 * through the options object.
 */
package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;

/**
 * Which resources of a native assets ad are fetched before the ad is reported loaded.
 */
public class NativeAssetsConfig {

    @NonNull
    public final NativeAdResourceLoaderOptions options;

    private NativeAssetsConfig(@NonNull NativeAdResourceLoaderOptions options) {
        this.options = options;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Null or any other type compares unequal.
        return o instanceof NativeAssetsConfig && options.equals(((NativeAssetsConfig) o).options);
    }

    @Override
    public int hashCode() {
        return options.hashCode();
    }

    public static class Builder {
        /**
         * Every flag starts true, so new Builder().build() prefetches the icon, the image and the
         * ad choice icon; e.g. setPrefetchImage(false) alone leaves the other two on.
         */
        private boolean prefetchIcon = true;
        private boolean prefetchImage = true;
        private boolean prefetchAdChoiceIcon = true;

        @NonNull
        public Builder setPrefetchIcon(boolean prefetchIcon) {
            this.prefetchIcon = prefetchIcon;
            return this;
        }

        @NonNull
        public Builder setPrefetchImage(boolean prefetchImage) {
            this.prefetchImage = prefetchImage;
            return this;
        }

        @NonNull
        public Builder setPrefetchAdChoiceIcon(boolean prefetchAdChoiceIcon) {
            this.prefetchAdChoiceIcon = prefetchAdChoiceIcon;
            return this;
        }

        @NonNull
        public NativeAssetsConfig build() {
            return new NativeAssetsConfig(
                    new NativeAdResourceLoaderOptions(prefetchIcon, prefetchImage, prefetchAdChoiceIcon));
        }
    }
}
