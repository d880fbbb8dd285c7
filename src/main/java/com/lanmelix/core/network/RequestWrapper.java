/*
 * Adapts a Volley Request to the IRequest interface by passing each getter and setter through to
 * the wrapped request. Setters return the wrapper itself so calls can be chained. Retry policies
 * are converted in both directions through RetryRequestPolicy and IRetryPolicy.getPolicy. An
 * AuthFailureError thrown by body or header access is reported to CaughtExceptionManager and
 * becomes a null return.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

/**
 * Proxy to hide implementations of requests
 */
class RequestWrapper<T> implements IRequest<T, Request<T>> {
    /**
     * The default base request
     */
    private final Request<T> mBaseRequest;

    /**
     * Constructor
     *
     * @param baseRequest a default request
     */
    RequestWrapper(Request<T> baseRequest) {
        // The wrapped request is kept for the wrapper's lifetime; if it is null, every delegating
        // call throws NullPointerException.
        mBaseRequest = baseRequest;
    }

    /**
     * Cancel the request
     */
    @Override
    public void cancelRequest() {
        mBaseRequest.cancel();
    }

    /**
     * Get the property of the request
     *
     * @return the request
     */
    @Override
    public Request<T> getRequest() {
        return mBaseRequest;
    }

    @Override
    public boolean isRequestCanceled() {
        return mBaseRequest.isCanceled();
    }

    @Override
    public byte[] getRequestBody() {
        // Stays null when getBody throws AuthFailureError, so callers must handle a missing body.
        byte[] val = null;
        try {
            val = mBaseRequest.getBody();
        } catch (AuthFailureError authFailureError) {
            CaughtExceptionManager.handleException(authFailureError);
        }
        return val;
    }

    @Override
    public String getRequestBodyContentType() {
        return mBaseRequest.getBodyContentType();
    }

    @Override
    public String getRequestCacheKey() {
        return mBaseRequest.getCacheKey();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // As with the body, a failing getHeaders leaves the result null instead of an empty map.
        Map<String, String> val = null;
        try {
            val = mBaseRequest.getHeaders();
        } catch (AuthFailureError authFailureError) {
            CaughtExceptionManager.handleException(authFailureError);
        }
        return val;
    }

    @Override
    public int getRequestSequence() {
        return mBaseRequest.getSequence();
    }

    @Override
    public Object getRequestTag() {
        return mBaseRequest.getTag();
    }

    @Override
    public int getRequestTrafficStatsTag() {
        return mBaseRequest.getTrafficStatsTag();
    }

    @Override
    public int getTimeoutMs() {
        return mBaseRequest.getTimeoutMs();
    }

    @Override
    public boolean shouldCache() {
        return mBaseRequest.shouldCache();
    }

    @Override
    public IRetryPolicy getRetryPolicy() {
        // Each call wraps the current Volley policy in a new RetryRequestPolicy, so repeated calls
        // return distinct objects.
        return new RetryRequestPolicy<>(mBaseRequest.getRetryPolicy());
    }

    @Override
    public IRequest<?, ?> setRequestTag(Object data) {
        mBaseRequest.setTag(data);
        // Returning this lets calls such as setRequestTag(t).setRequestSequence(n) be chained.
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestSequence(int data) {
        mBaseRequest.setSequence(data);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean data) {
        mBaseRequest.setShouldCache(data);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy data) {
        // The reverse of getRetryPolicy: the Volley policy held inside the IRetryPolicy is
        // installed, and a null argument throws NullPointerException.
        mBaseRequest.setRetryPolicy(data.getPolicy());
        return this;
    }

    /**
     * Set callback on error
     *
     * @param callback the callback for errors
     */
    @Override
    public void setErrorCallback(ICallback<Exception> callback) {
        // noop
    }
}
