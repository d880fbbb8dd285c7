/*
 * Reads the advertising id and the limit-tracking flag from Google Play services. Each method
 * queries the service on its own and blocks, so both must run off the main thread, and asking for
 * both costs two lookups.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Play services advertising id info; blocking, so off the main thread.
 */
public class AdvertisingIdInfoRetriever {

    @NonNull
    private final Context context;

    public AdvertisingIdInfoRetriever(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    @WorkerThread
    public String getAdvertisingId() {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    @WorkerThread
    public boolean isLimitAdTrackingEnabled() {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
    }
}
