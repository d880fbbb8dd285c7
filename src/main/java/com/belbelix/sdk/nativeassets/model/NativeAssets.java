package com.belbelix.sdk.nativeassets.model;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The content of a native ad. Images are present only when prefetched.
 */
public interface NativeAssets {

    @NonNull
    String getTitle();

    @Nullable
    String getText();

    @Nullable
    String getCallToAction();

    /**
     * Null when the server sent no rating. NativeAdData gives NaN for a rating that is present but
     * not numeric.
     */
    @Nullable
    Double getRating();

    @Nullable
    String getIconUrl();

    @Nullable
    Bitmap getIcon();

    @Nullable
    String getImageUrl();

    @Nullable
    Bitmap getImage();

    @Nullable
    AdChoice getAdChoice();
}
