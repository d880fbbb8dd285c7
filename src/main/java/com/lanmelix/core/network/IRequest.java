/*
 * Exposes the settings a request queue needs from a request: body and content type, headers, cache
 * key and caching flag, sequence, tag, traffic-stats tag, timeout and retry policy. A request can
 * also be cancelled and given an error callback.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.async.ICallback;

import java.util.Map;

/**
 * A network request of result type T wrapping a request object R.
 */
public interface IRequest<T, R> {

    void cancelRequest();

    R getRequest();

    boolean isRequestCanceled();

    byte[] getRequestBody();

    String getRequestBodyContentType();

    String getRequestCacheKey();

    Map<String, String> getRequestHeaders();

    int getRequestSequence();

    Object getRequestTag();

    int getRequestTrafficStatsTag();

    int getTimeoutMs();

    boolean shouldCache();

    IRetryPolicy getRetryPolicy();

    /**
     * The setters are declared to return a request, so calls can be chained.
     */
    IRequest<?, ?> setRequestTag(Object tag);

    IRequest<?, ?> setRequestSequence(int sequence);

    IRequest<?, ?> setRequestShouldCache(boolean shouldCache);

    IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy retryPolicy);

    void setErrorCallback(ICallback<Exception> errorCallback);
}
