package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

/**
 * A native ad view that covers the screen; it can't be placed in a list.
 */
public class FullscreenNativeAdView extends NativeAdView {

    /**
     * The parent is ignored, and each call makes a new full-screen view.
     */
    @NonNull
    public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return new FullscreenNativeAdView(context);
        }
    };

    public FullscreenNativeAdView(@NonNull Context context) {
        super(context);
    }
}
