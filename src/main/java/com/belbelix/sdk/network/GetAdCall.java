/*
 * Asks the endpoint stored for the ad unit for an ad. The body is the base request plus the stored
 * handshake key, an adUnit with banner size, and, for server follow-ups, the mediation token and
 * request data. The static addHandshakeKey is shared with ExternalReportCall. An empty reply sets
 * do-not-disturb in the storage, which HandshakeCall checks before its next handshake.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.GetAdResponse;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the unit's endpoint (from the handshake) for an ad. A server command's follow-up call
 * carries its mediation token and request data.
 */
public class GetAdCall extends ApiCall<GetAdResponse> {

    @NonNull
    private final BannerSize bannerSize;
    /**
     * Null for a plain ad request; set, together with requestData, only for a server command's
     * follow-up.
     */
    @Nullable
    private final String mediationToken;
    @Nullable
    private final String requestData;

    public GetAdCall(@NonNull String adUnitId,
                     @NonNull Set<String> availableAdapters,
                     @NonNull AdType adType,
                     @NonNull BannerSize bannerSize,
                     @Nullable String mediationToken,
                     @Nullable String requestData,
                     @NonNull AdUnitStorage adUnitStorage,
                     @NonNull HttpClient httpClient) {
        super(adUnitId, availableAdapters, adType, adUnitStorage, httpClient);
        this.bannerSize = bannerSize;
        this.mediationToken = mediationToken;
        this.requestData = requestData;
    }

    @NonNull
    @Override
    protected GetAdResponse buildResponse(@NonNull String content) throws ResponseParsingException {
        return new GetAdResponse.Builder(content).build();
    }

    @Nullable
    @Override
    String buildUrl(@NonNull Context context) {
        return adUnitStorage.getEndpoint();
    }

    @NonNull
    @Override
    protected JSONObject buildRequest(@NonNull Context context) throws JSONException {
        // org.json drops keys put with null, so a plain request sends neither mediationToken nor
        // requestData.
        return addHandshakeKey(super.buildRequest(context), adUnitStorage)
                .put("adUnit", ApiRequest.buildAdUnit(context, adUnitId, bannerSize, adType))
                .put("mediationToken", mediationToken)
                .put("requestData", requestData);
    }

    @Override
    protected void onEmptyResponse() {
        // Marks the unit do-not-disturb in the shared storage; HandshakeCall.prepareRequest then
        // refuses to run for this unit while that holds.
        adUnitStorage.setDoNotDisturbByEmptyResponse();
    }

    /**
     * Adds "handshake":{"key"} of the stored handshake.
     */
    @NonNull
    static JSONObject addHandshakeKey(@NonNull JSONObject request, @NonNull AdUnitStorage adUnitStorage)
            throws JSONException {
        // With no stored handshake, buildHandshakeKey still receives a null key rather than the
        // step being skipped.
        final Handshake handshake = adUnitStorage.getHandshake();
        return request.put("handshake", ApiRequest.buildHandshakeKey(handshake == null ? null : handshake.key));
    }
}
