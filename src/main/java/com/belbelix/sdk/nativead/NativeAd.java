package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

/**
 * A loaded native ad that can show itself in a {@link NativeAdView}.
 */
public interface NativeAd {

    /**
     * Must be called on the UI thread.
     */
    @UiThread
    void renderAdView(@NonNull NativeAdView adView);
}
