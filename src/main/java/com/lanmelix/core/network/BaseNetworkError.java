/*
 * Wraps a Volley error so callers read its status code, headers, body and network time through
 * INetworkError. The body, header and status getters check both the wrapped error and its
 * networkResponse, and return null or -1 when either is missing. The static factory builds a
 * wrapper around a fresh ParseError, for failures found while parsing rather than on the network.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.Map;

public class BaseNetworkError implements INetworkError<VolleyError> {

    private final VolleyError mNetworkError;
    private static final ILogger logger;

    static {
        logger = new Logger();
    }

    public BaseNetworkError(VolleyError networkError) {
        this.mNetworkError = networkError;
    }

    /**
     * Creates a {@link INetworkError} object with {@link com.android.volley.ParseError} inside
     *
     * @return {@link INetworkError} object
     */
    public static INetworkError createParseError() {
        return new BaseNetworkError(new ParseError());
    }

    public Exception getException() {
        return mNetworkError;
    }

    @Override
    public long getNetworkTimeMs() {
        // Unlike the other getters, this one does not check mNetworkError for null, so a wrapper
        // built with null throws here.
        return mNetworkError.getNetworkTimeMs();
    }

    @Override
    public byte[] getResponseBody() {
        byte[] returnValue = null;
        if (mNetworkError != null && mNetworkError.networkResponse != null) {
            returnValue = mNetworkError.networkResponse.data;
        }
        return returnValue;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        Map<String, String> returnValue = null;
        if (mNetworkError != null && mNetworkError.networkResponse != null) {
            returnValue = mNetworkError.networkResponse.headers;
        }
        return returnValue;
    }

    @Override
    public int getStatusCode() {
        // -1 is returned when no response was attached, such as for an error raised before any
        // reply arrived; real HTTP codes are always positive, so it cannot clash with one.
        int returnValue = -1;
        if (mNetworkError != null && mNetworkError.networkResponse != null) {
            returnValue = mNetworkError.networkResponse.statusCode;
        }
        return returnValue;
    }
}
