/*
 * An immutable config made only through its Builder. The builder starts from
 * NativeAdResourceLoaderOptions.DEFAULT, so calling build() without the setter still gives usable
 * options.
 */
package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;

import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;

/**
 * Which images of the stream's native ads are fetched before an ad is placed.
 */
public class NativeAdConfig {

    @NonNull
    public final NativeAdResourceLoaderOptions options;

    private NativeAdConfig(@NonNull NativeAdResourceLoaderOptions options) {
        this.options = options;
    }

    public static class Builder {
        @NonNull
        private NativeAdResourceLoaderOptions options = NativeAdResourceLoaderOptions.DEFAULT;

        @NonNull
        public Builder setResourceLoaderOptions(@NonNull NativeAdResourceLoaderOptions options) {
            // Replaces any earlier value and returns the same builder, so calls can be chained.
            this.options = options;
            return this;
        }

        @NonNull
        public NativeAdConfig build() {
            return new NativeAdConfig(options);
        }
    }
}
