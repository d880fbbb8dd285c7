/*
 * Adapts a Volley Request to the IRequest interface, so the rest of the network layer can read and
 * configure a request without touching Volley types. The constructor rejects a null or empty URL
 * before the wrapper can be used. Most other methods forward straight to the wrapped request. The
 * setters return this so calls can be chained, and the body and header getters pass
 * AuthFailureError to CaughtExceptionManager and return null instead of throwing it.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

class BaseNetworkRequest<T> implements IRequest {

    private static byte[] encodedData = {};
    private static int dataOffset = 538085938;
    private static int lengthSeed = 51;
    private static int firstCharSeed = -1705478865;
    /**
     * This is the only per-instance state, and every setter writes straight through to it. Two
     * wrappers around the same Volley request therefore see each other's changes.
     */
    private final Request<T> mVolleyRequest;

    /**
     * A null volleyRequest fails at getUrl() with a plain NullPointerException. Because the
     * constructor throws on a bad URL, no caller ever receives a wrapper whose request failed
     * these checks.
     */
    BaseNetworkRequest(Request<T> volleyRequest) throws NullPointerException {
        this.mVolleyRequest = volleyRequest;
        // The null check must run before length() is called, or length() on a null URL would throw
        // without the intended message.
        if (volleyRequest.getUrl() == null)
            throw new NullPointerException(decodeString((byte) -70, (short) 91, -538085938).intern());
        if (volleyRequest.getUrl().length() == 0)
            throw new IllegalArgumentException(decodeString((byte) -30, (short) -122, -538085921).intern());
    }

    // Decodes a string from encodedData, reading the bytes backwards from the given index
    private static String decodeString(byte key, short shift, int index) {
        int lengthAdjust = 0;
        StringBuilder builder = new StringBuilder();
        int length = lengthSeed - 52;
        boolean lengthFromData = length == -1;
        if (lengthFromData)
            length = (byte) (encodedData[dataOffset + index] + lengthSeed);
        if (length > 0) {
            int start = index + length - 2 + dataOffset;
            if (lengthFromData)
                lengthAdjust = 1;
            int position = start + lengthAdjust;
            char c = (char) (1705478950 + firstCharSeed);
            builder.append(c);
            for (int count = 1; count < length; count++) {
                c = (char) (((byte) (encodedData[position] + shift) ^ key) + c);
                builder.append(c);
                position--;
            }
        }
        return builder.toString();
    }

    @Override
    public void cancelRequest() {
        mVolleyRequest.cancel();
    }

    @Override
    public Request<T> getRequest() {
        return mVolleyRequest;
    }

    @Override
    public byte[] getRequestBody() {
        try {
            return mVolleyRequest.getBody();
        } catch (
                AuthFailureError e
        ) {
            // The AuthFailureError is reported and swallowed here, so a null result can mean
            // either that the request has no body or that building the body failed.
            CaughtExceptionManager.handleException(e);
        }
        return null;
    }

    @Override
    public String getRequestBodyContentType() {
        return mVolleyRequest.getBodyContentType();
    }

    @Override
    public String getRequestCacheKey() {
        return mVolleyRequest.getCacheKey();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> returnValue = null;
        try {
            returnValue = mVolleyRequest.getHeaders();
        } catch (
                AuthFailureError e
        ) {
            // As with the body, the failure is swallowed and null is returned. Callers must handle
            // a null map.
            CaughtExceptionManager.handleException(e);
        }
        return returnValue;
    }

    @Override
    public int getRequestSequence() {
        return mVolleyRequest.getSequence();
    }

    @Override
    public Object getRequestTag() {
        return mVolleyRequest.getTag();
    }

    @Override
    public int getRequestTrafficStatsTag() {
        return mVolleyRequest.getTrafficStatsTag();
    }

    @Override
    public IRetryPolicy getRetryPolicy() {
        // Each call builds a new RetryRequestPolicy wrapper, so successive results are distinct
        // objects even though they share the same Volley policy.
        return new RetryRequestPolicy<>(mVolleyRequest.getRetryPolicy());
    }

    @Override
    public int getTimeoutMs() {
        return mVolleyRequest.getTimeoutMs();
    }

    @Override
    public boolean isRequestCanceled() {
        return mVolleyRequest.isCanceled();
    }

    @Override
    public void setErrorCallback(ICallback errorCallback) {
        // Only SimpleGenericRequest accepts an error callback. For any other Volley request type,
        // the callback is ignored without any error.
        if (mVolleyRequest instanceof SimpleGenericRequest)
            ((SimpleGenericRequest) mVolleyRequest).setErrorCallback(errorCallback);
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy retryPolicy) {
        // getPolicy is called on the argument, so passing null throws NullPointerException.
        mVolleyRequest.setRetryPolicy(retryPolicy.getPolicy());
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestSequence(int sequence) {
        mVolleyRequest.setSequence(sequence);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache) {
        mVolleyRequest.setShouldCache(shouldCache);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestTag(Object tag) {
        mVolleyRequest.setTag(tag);
        return this;
    }

    @Override
    public boolean shouldCache() {
        return mVolleyRequest.shouldCache();
    }
}
