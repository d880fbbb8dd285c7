/*
 * Each callback passes the ad itself, so one implementation can serve several ads. onAdLoaded
 * carries the parsed assets; onAdFailed carries a ResponseStatus instead.
 */
package com.belbelix.sdk.nativeassets.listeners;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.NativeAssetsAd;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

/**
 * State updates of a native assets ad.
 */
public interface NativeAssetsAdCallback {

    void onAdLoaded(@NonNull NativeAssetsAd ad, @NonNull NativeAssets nativeAssets);

    void onAdFailed(@NonNull NativeAssetsAd ad, @NonNull ResponseStatus responseStatus);

    void onAdOpened(@NonNull NativeAssetsAd ad);

    void onAdClicked(@NonNull NativeAssetsAd ad);
}
