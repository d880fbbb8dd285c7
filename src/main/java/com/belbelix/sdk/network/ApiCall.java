package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.ByteArrayHttpBody;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.network.parsers.BaseResponse;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for api calls
 *
 * @param <T> {@link BaseResponse} type
 */
abstract class ApiCall<T extends BaseResponse> {

    /**
     * Base for API calls. execute runs prepareRequest, builds the URL and body, sends a POST, and
     * parses the response. It also updates the handshake and do-not-disturb state in
     * adUnitStorage.
     */
    @NonNull
    protected final String adUnitId;
    @NonNull
    final Set<String> availableAdapters;
    @NonNull
    final AdUnitStorage adUnitStorage;
    @NonNull
    protected final AdType adType;
    @NonNull
    private final HttpClient httpClient;
    @Nullable
    private HandshakeCall handshakeKeyCall;

    ApiCall(@NonNull final String adUnitId,
            @NonNull final Set<String> availableAdapters,
            @NonNull final AdType adType,
            @NonNull final AdUnitStorage adUnitStorage,
            @NonNull final HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.availableAdapters = availableAdapters;
        this.httpClient = httpClient;
        this.adUnitStorage = adUnitStorage;
    }

    /**
     * Called from {@link #execute(Context)} once the http response is received.
     * Parse response content (http body).
     *
     * @param content response content
     * @return parsed response
     * @throws ResponseParsingException if parsing failed
     */
    @NonNull
    protected abstract T buildResponse(@NonNull final String content) throws ResponseParsingException;

    /**
     * Called on every {@link #execute(Context)} call.
     *
     * @param context android context
     * @return endpoint url
     */
    @Nullable
    @VisibleForTesting
    abstract String buildUrl(@NonNull final Context context);

    /**
     * Called on every {@link #execute(Context)} call.
     * Build http body.
     *
     * @param context android context
     * @return request body
     * @throws JSONException
     */
    @CallSuper
    @NonNull
    protected JSONObject buildRequest(@NonNull final Context context) throws JSONException {
        return new JSONObject()
                .put("inventory", ApiRequest.buildInventory(context, availableAdapters));
    }

    /**
     * Called after a successful parsing response with {@code OK} status
     *
     * @param context  android context
     * @param response parsed response
     */
    protected void onResponse(@NonNull final Context context, @NonNull final T response) {
        // no op
    }

    /**
     * Called after a successful parsing response with {@code EMPTY} status
     */
    protected void onEmptyResponse() {
        // no op
    }

    /**
     * Checks {@link AdUnitStorage} if handshake is available and not expired
     * and execute handshake api call.
     * <p>
     * Checks if device is in DoNotDisturb state
     *
     * @param context android context
     */
    protected void prepareRequest(@NonNull final Context context) throws IOException {
        // check handshake
        if (!adUnitStorage.hasValidHandshake()) {
            // No valid handshake, request a new one

            getHandshakeKeyCall().execute(context);

            // Checked again because the handshake call can finish without storing a valid
            // handshake; sending without one is not allowed.
            if (!adUnitStorage.hasValidHandshake()) {
                // Even after handshake call, there is no handshake

                throw new ServerException("Handshake is empty or expired <" + adUnitId + ">");
            }
        }

        // check for DoNotDisturb
        if (adUnitStorage.isDoNotDisturb()) {
            // Cancel call for DoNotDisturb

            throw new ServerException("DoNotDisturb for <" + adUnitId + ">");
        }
    }

    /**
     * Performs api call
     *
     * @param context android context
     * @return parsed response
     * @throws IOException in case of any error.
     *                     it will be possible server error or an error that doesn't give to continue the process
     */
    @CallSuper
    @NonNull
    @WorkerThread
    public T execute(@NonNull final Context context) throws IOException {
        // Runs before the try block, so its IOException or ServerException reaches the caller as
        // is and is not wrapped.
        prepareRequest(context);

        try {
            final String urlString = buildUrl(context);

            // Both a null and an empty URL are refused before any network traffic.
            if (TextUtils.isEmpty(urlString)) {
                throw new IOException("Endpoint not found for <" + adUnitId + ">");
            }

            final String request = buildRequest(context).toString();

            Logger.debug(String.format("Thread name: %s, REQUEST: url %s [%s]", Thread.currentThread().getName(), urlString, request));

            final HttpResponse httpResponse = httpClient.execute(new HttpRequest.Builder()
                    .setHttpMethod(HttpMethod.POST)
                    .setUrl(urlString)
                    .setBody(new ByteArrayHttpBody(request, "application/json"))
                    .build());

            final int statusCode = httpResponse.getStatusCode();

            // Any 4xx or 5xx response drops the handshake and sets do-not-disturb, so the next
            // prepareRequest throws or needs a new handshake before sending.
            if (statusCode >= 400) {
                adUnitStorage.resetHandshake();
                adUnitStorage.setDoNotDisturbByErrorResponse();

                throw new IOException("Server response status is: " + statusCode);
            }

            // A null body is parsed as an empty string, so buildResponse always gets a non-null
            // value.
            String content = httpResponse.getContent();

            Logger.debug(String.format("Thread name: %s, RESPONSE: %s", Thread.currentThread().getName(), content));

            final T response = buildResponse(content == null ? "" : content);

            // parse response status

            switch (response.getStatus()) {
                case OK:
                    // Only an OK response stores a new handshake; EMPTY keeps the current one.
                    adUnitStorage.setHandshake(response.getHandshake());
                    onResponse(context, response);
                    break;
                case EMPTY:
                    onEmptyResponse();
                    break;
                // An ERROR status in the body is treated like an HTTP error: the handshake is
                // reset and do-not-disturb is set before throwing.
                case ERROR:
                    adUnitStorage.resetHandshake();
                    adUnitStorage.setDoNotDisturbByErrorResponse();

                    throw new ServerException(response.getMessage());
                default:
                    throw new IOException("Invalid ResponseStatus: <" + response.getStatus() + ">");
            }

            return response;
        } catch (final ResponseParsingException
                | JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Created lazily on first use and reused after that; the setter lets tests substitute it.
     */
    @NonNull
    HandshakeCall getHandshakeKeyCall() {
        if (handshakeKeyCall == null) {
            handshakeKeyCall = new HandshakeCall(
                    adUnitId,
                    availableAdapters,
                    adType,
                    adUnitStorage,
                    httpClient
            );
        }

        return handshakeKeyCall;
    }

    @VisibleForTesting
    void setHandshakeKeyCall(@Nullable HandshakeCall handshakeKeyCall) {
        this.handshakeKeyCall = handshakeKeyCall;
    }
}
