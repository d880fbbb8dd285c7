/*
 * Reports an ad network adapter's status for an ad unit. It builds on LatencyApiRequest, so it
 * carries the shared base fields plus an optional latency, and adds a required status. create
 * rejects the request when status is missing. execute builds the payload and hands its fields to
 * an ExternalReportCall that runs on the given HttpClient. In a Parcel, the superclass fields come
 * first, then the status name.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.utils.ParcelUtils;

import java.io.IOException;
import java.util.Set;

public class ExternalReportApiRequest
        extends LatencyApiRequest<ExternalReportApiRequest, ExternalReportApiRequest.ExternalReportApiPayload>
        implements Parcelable {

    @NonNull
    public static final ParcelableCreator CREATOR = new ParcelableCreator();
    /**
     * Required: when it is null, create returns null and execute sends nothing.
     */
    @Nullable public AdapterStatus status;

    public ExternalReportApiRequest() {
    }

    private ExternalReportApiRequest(@NonNull final Parcel source) {
        // Runs first because the superclass fields come before status in the Parcel.
        super(source);
        status = AdapterStatus.parse(ParcelUtils.readString(source));
    }

    @Nullable
    @Override
    protected ExternalReportApiPayload create(@NonNull String adUnitId,
                                              @NonNull Set<String> availableAdapters,
                                              @NonNull AdType adType,
                                              @NonNull String mediationToken,
                                              @NonNull String adNetworkId,
                                              @Nullable Latency latency) {

        // Only status is checked here; latency may be null and is passed through.
        if (status == null) {
            Logger.warn("ExternalReportApiRequest | [status] is empty");
            return null;
        }

        return new ExternalReportApiPayload(
                adUnitId,
                availableAdapters,
                adType,
                mediationToken,
                adNetworkId,
                latency,
                status
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void execute(@NonNull final Context context,
                        @NonNull final HttpClient httpClient) throws IOException {

        final ExternalReportApiPayload payload = build();
        // A null payload means a warning was already logged. Returning without throwing makes
        // RequestHandler treat the message as finished, with no retry.
        if (payload == null) {
            return;
        }

        // Any IOException thrown by the call goes out to RequestHandler, which may reschedule this
        // request.
        new ExternalReportCall(
                payload.adUnitId,
                payload.availableAdapters,
                payload.adType,
                payload.mediationToken,
                payload.adNetworkId,
                payload.status,
                payload.latency,
                httpClient
        ).execute(context);
    }

    @NonNull
    ExternalReportApiRequest self() {
        return this;
    }

    @NonNull
    public ExternalReportApiRequest withStatus(@Nullable AdapterStatus status) {
        this.status = status;
        return self();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields to match the read order in the Parcel constructor,
        // by enum name, or null.
        ParcelUtils.writeString(dest, status == null ? null : status.name());
    }

    /**
     * Adds the checked, non-null status to the latency payload.
     */
    static class ExternalReportApiPayload extends LatencyApiPayload {
        @NonNull final AdapterStatus status;

        ExternalReportApiPayload(@NonNull String adUnitId,
                                 @NonNull Set<String> availableAdapters,
                                 @NonNull AdType adType,
                                 @NonNull String mediationToken,
                                 @NonNull String adNetworkId,
                                 @Nullable Latency latency,
                                 @NonNull AdapterStatus status) {
            super(adUnitId, availableAdapters, adType, mediationToken, adNetworkId, latency);
            this.status = status;
        }
    }

    static class ParcelableCreator implements Parcelable.Creator<ExternalReportApiRequest> {

        @Override
        public ExternalReportApiRequest createFromParcel(@NonNull final Parcel source) {
            return new ExternalReportApiRequest(source);
        }

        @Override
        public ExternalReportApiRequest[] newArray(int size) {
            return new ExternalReportApiRequest[size];
        }
    }
}
