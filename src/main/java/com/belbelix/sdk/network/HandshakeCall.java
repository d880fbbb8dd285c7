/*
 * Sends the ad unit's first request, to the URL Belbelix.getHandshakeUrl returns rather than to a
 * stored endpoint. The reply's endpoint and settings go into AdUnitStorage, where GetAdCall and
 * ExternalReportCall later read the endpoint and handshake key. The handshake therefore has to
 * succeed before those calls can reach a unit endpoint. The request body holds only the base
 * fields and a size-less adUnit.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.HandshakeResponse;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a session for the ad unit at the handshake URL (Belbelix.getHandshakeUrl()) and stores the
 * endpoint and settings of the reply in AdUnitStorage; its REMOTE_LOGGER settings go to the Logger.
 */
public class HandshakeCall extends ApiCall<HandshakeResponse> {

    public HandshakeCall(@NonNull String adUnitId,
                         @NonNull Set<String> availableAdapters,
                         @NonNull AdType adType,
                         @NonNull AdUnitStorage adUnitStorage,
                         @NonNull HttpClient httpClient) {
        super(adUnitId, availableAdapters, adType, adUnitStorage, httpClient);
    }

    @NonNull
    @Override
    protected HandshakeResponse buildResponse(@NonNull String content) throws ResponseParsingException {
        return new HandshakeResponse.Builder(content).build();
    }

    @Nullable
    @Override
    String buildUrl(@NonNull Context context) {
        return Belbelix.getHandshakeUrl();
    }

    @NonNull
    @Override
    protected JSONObject buildRequest(@NonNull Context context) throws JSONException {
        // No handshake key is added, unlike the ad and report calls.
        return super.buildRequest(context)
                .put("adUnit", ApiRequest.buildAdUnit(adUnitId, adType));
    }

    /**
     * Only the do-not-disturb check: the handshake itself needs no handshake.
     */
    @Override
    protected void prepareRequest(@NonNull Context context) throws IOException {
        // Overrides the base preparation entirely without calling super. A unit put into
        // do-not-disturb, for example by GetAdCall after an empty reply, fails here before any
        // network traffic.
        if (adUnitStorage.isDoNotDisturb()) {
            throw new ServerException("DoNotDisturb for <" + adUnitId + ">");
        }
    }

    @Override
    protected void onResponse(@NonNull Context context, @NonNull HandshakeResponse response) {
        // Overwrites the unit's stored endpoint and settings with those of each successful
        // handshake.
        adUnitStorage.setHandshakeSettings(response.getEndpoint(), response.settings);
        // Remote logger settings are global to the Logger, so the latest handshake of any unit
        // decides them.
        Logger.setRemoteLoggerSettings(response.getRemoteLoggerSettings());
    }
}
