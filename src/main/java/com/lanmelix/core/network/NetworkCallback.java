package com.lanmelix.core.network;

import java.util.Map;

/**
 * Receives the response headers, then the parsed result or the error of a network request.
 */
public interface NetworkCallback<T> extends IErrorCallback<BaseNetworkError> {

    /**
     * Called with the parsed result; failures go to onError from IErrorCallback instead.
     */
    void onFinished(T result);

    void onHeaders(Map<String, String> headers);
}
