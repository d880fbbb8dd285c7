package com.belbelix.sdk.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Device identifier and its kind ("ADVERTISING_ID" or "ANDROID_ID").
 */
public class DeviceId {

    /**
     * May be null even for ANDROID_ID.
     */
    @Nullable
    public final String id;
    /**
     * Either "ADVERTISING_ID" or "ANDROID_ID", as set by StaticDeviceData.
     */
    @NonNull
    public final String type;

    DeviceId(@Nullable String id, @NonNull String type) {
        this.id = id;
        this.type = type;
    }
}
