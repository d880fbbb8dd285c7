package com.belbelix.sdk.network;

import android.support.annotation.NonNull;

/**
 * Mobile country and network codes of the carrier.
 */
public class MobileNetworkOperatorParams {

    @NonNull
    public final String mcc;
    @NonNull
    public final String mnc;

    /**
     * Kept as strings, not numbers, so codes with leading zeros keep them.
     */
    public MobileNetworkOperatorParams(@NonNull String mcc, @NonNull String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }
}
