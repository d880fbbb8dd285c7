/*
 * Holds three fixed flags that choose whether the icon, the main image and the ad-choice icon are
 * prefetched. equals and hashCode both use all three flags, so any two instances with the same
 * flags act as the same value.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@Keep
public class NativeAdResourceLoaderOptions {

    /**
     * Shared instance with all three prefetches enabled.
     */
    @NonNull
    public static final NativeAdResourceLoaderOptions DEFAULT = new NativeAdResourceLoaderOptions(true, true, true);

    public final boolean prefetchIcon;
    public final boolean prefetchImage;
    public final boolean prefetchAdChoiceIcon;

    public NativeAdResourceLoaderOptions(final boolean prefetchIcon, final boolean prefetchImage, final boolean prefetchAdChoiceIcon) {
        this.prefetchIcon = prefetchIcon;
        this.prefetchImage = prefetchImage;
        this.prefetchAdChoiceIcon = prefetchAdChoiceIcon;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        final boolean isEqual;

        if (this == o) {
            isEqual = true;

        } else if (o == null
                || getClass() != o.getClass()) {
            // Uses getClass rather than instanceof, so a subclass instance never equals a plain
            // one.
            isEqual = false;

        } else {
            final NativeAdResourceLoaderOptions that = (NativeAdResourceLoaderOptions) o;

            if (this.prefetchIcon != that.prefetchIcon) {
                isEqual = false;
            } else if (this.prefetchImage != that.prefetchImage) {
                isEqual = false;
            } else {
                isEqual = this.prefetchAdChoiceIcon == that.prefetchAdChoiceIcon;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // For (true, false, true) the result is 1, then 31*1+0=31, then 31*31+1=962; equal flags
        // always give equal hashes.
        int result = (prefetchIcon ? 1 : 0);

        result = 31 * result + (prefetchImage ? 1 : 0);

        result = 31 * result + (prefetchAdChoiceIcon ? 1 : 0);

        return result;
    }
}
