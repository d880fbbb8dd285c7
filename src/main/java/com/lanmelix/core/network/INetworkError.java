/*
 * Describes a failed network response: status code, headers, body and elapsed network time.
 */
package com.lanmelix.core.network;

import java.util.Map;

public interface INetworkError<T> {

    long getNetworkTimeMs();

    byte[] getResponseBody();

    Map<String, String> getResponseHeaders();

    int getStatusCode();
}
