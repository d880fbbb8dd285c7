/*
 * Extends the base report request with an optional Latency that is parcelled after the base
 * fields. The latency is also passed into every payload the request creates. Subclasses implement
 * only the six-argument create; the final five-argument override feeds it the current latency
 * field.
 */
package com.belbelix.sdk.network;

import android.os.Parcel;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.Latency;

import java.util.Set;

/**
 * A report request that also carries the adapter's load latency.
 */
public abstract class LatencyApiRequest<
        TRequest extends LatencyApiRequest<TRequest, TPayload>,
        TPayload extends LatencyApiRequest.LatencyApiPayload> extends BaseApiRequest<TRequest, TPayload> {

    /**
     * Public and mutable; withLatency sets it fluently, and create reads it at the moment a
     * payload is made.
     */
    @Nullable
    public Latency latency;

    LatencyApiRequest() {
    }

    /**
     * Reads the latency after the base fields, as writeToParcel writes it.
     */
    LatencyApiRequest(@NonNull Parcel source) {
        super(source);
        // Must come after super(source), mirroring writeToParcel, which writes the value after the
        // base fields. readValue returns the boxed Long or null. Example: 250 written gives new
        // Latency(250); null written gives a null latency.
        final Long cdnMillis = (Long) source.readValue(Long.class.getClassLoader());
        latency = cdnMillis == null ? null : new Latency(cdnMillis);
    }

    @Nullable
    @Override
    protected final TPayload create(@NonNull String adUnitId,
                                    @NonNull Set<String> availableAdapters,
                                    @NonNull AdType adType,
                                    @NonNull String mediationToken,
                                    @NonNull String adNetworkId) {
        // Final, so subclasses cannot bypass the latency; whatever the field holds when create
        // runs goes into the payload.
        return create(adUnitId, availableAdapters, adType, mediationToken, adNetworkId, latency);
    }

    @Nullable
    protected abstract TPayload create(@NonNull String adUnitId,
                                       @NonNull Set<String> availableAdapters,
                                       @NonNull AdType adType,
                                       @NonNull String mediationToken,
                                       @NonNull String adNetworkId,
                                       @Nullable Latency latency);

    @NonNull
    public TRequest withLatency(@Nullable Latency latency) {
        this.latency = latency;
        // Returns self() so calls keep the concrete request type when chained.
        return self();
    }

    @CallSuper
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue records null distinctly, which the Parcel constructor relies on to restore a
        // missing latency.
        dest.writeValue(latency == null ? null : latency.cdnMillis);
    }

    abstract static class LatencyApiPayload extends BaseApiPayload {
        @Nullable
        final Latency latency;

        LatencyApiPayload(@NonNull String adUnitId,
                          @NonNull Set<String> availableAdapters,
                          @NonNull AdType adType,
                          @NonNull String mediationToken,
                          @NonNull String adNetworkId,
                          @Nullable Latency latency) {
            super(adUnitId, availableAdapters, adType, mediationToken, adNetworkId);
            this.latency = latency;
        }
    }
}
