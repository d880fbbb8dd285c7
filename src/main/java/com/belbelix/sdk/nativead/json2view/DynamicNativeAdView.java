/*
 * Defines a NativeAdView subclass whose content comes from an XML layout inflated into itself,
 * plus a shared builder that hands out a fresh instance on every call.
 */
package com.belbelix.sdk.nativead.json2view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.R;

/**
 * A native ad view with the SDK's own layout of the assets.
 */
public class DynamicNativeAdView extends NativeAdView {

    @NonNull
    public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            // The parent argument is not used here; each call returns a new view that is not yet
            // attached anywhere.
            return new DynamicNativeAdView(context);
        }
    };

    public DynamicNativeAdView(@NonNull Context context) {
        super(context);
        // Passing true attaches the inflated layout's views as children of this view.
        LayoutInflater.from(context).inflate(R.layout.avo_nativead_view, this, true);
    }
}
