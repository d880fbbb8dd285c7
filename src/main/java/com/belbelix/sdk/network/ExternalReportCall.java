/*
 * Builds a report request about a third-party adapter's outcome and sends it to the endpoint
 * stored for the ad unit by the handshake. The request body is the base request plus the stored
 * handshake key, a size-less adUnit and the report object. The reply is parsed with the same
 * GetAdResponse parser as an ad request.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.GetAdResponse;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports to the unit's endpoint how a third-party network adapter did:
 * "report":{"mediationToken","adNetworkId","status","latency":{"cdn"}}.
 */
class ExternalReportCall extends ApiCall<GetAdResponse> {

    @NonNull
    private final String mediationToken;
    @NonNull
    private final String adNetworkId;
    @NonNull
    private final AdapterStatus status;
    @Nullable
    private final Latency latency;

    ExternalReportCall(@NonNull String adUnitId,
                       @NonNull Set<String> availableAdapters,
                       @NonNull AdType adType,
                       @NonNull String mediationToken,
                       @NonNull String adNetworkId,
                       @NonNull AdapterStatus status,
                       @Nullable Latency latency,
                       @NonNull HttpClient httpClient) {
        // Unlike GetAdCall, the storage is not passed in but looked up from the unit id and ad
        // type, so the report uses the same storage the handshake filled for that unit.
        super(adUnitId, availableAdapters, adType, AdUnitStorage.getInstance(adUnitId, adType), httpClient);
        this.mediationToken = mediationToken;
        this.adNetworkId = adNetworkId;
        this.status = status;
        this.latency = latency;
    }

    @NonNull
    @Override
    protected GetAdResponse buildResponse(@NonNull String content) throws ResponseParsingException {
        return new GetAdResponse.Builder(content).build();
    }

    @Nullable
    @Override
    String buildUrl(@NonNull Context context) {
        // The endpoint is the one HandshakeCall stored; this may be null, as the @Nullable return
        // allows.
        return adUnitStorage.getEndpoint();
    }

    @NonNull
    @Override
    protected JSONObject buildRequest(@NonNull Context context) throws JSONException {
        // With org.json, put of a null value removes the key, so a report without latency has no
        // "latency" entry. Example: a Latency of 120 ms becomes "latency":{"cdn":120}. The status
        // is sent as the enum constant's name.
        final JSONObject report = new JSONObject()
                .put("mediationToken", mediationToken)
                .put("adNetworkId", adNetworkId)
                .put("status", status.name())
                .put("latency", latency == null ? null : new JSONObject().put("cdn", latency.cdnMillis));
        // The adUnit here is built without a context or banner size, unlike GetAdCall's.
        return GetAdCall.addHandshakeKey(super.buildRequest(context), adUnitStorage)
                .put("adUnit", ApiRequest.buildAdUnit(adUnitId, adType))
                .put("report", report);
    }
}
