/*
 * Describes a received response: status code, headers, body, network time and a not-modified flag.
 */
package com.lanmelix.core.network;

import java.util.Map;

public interface INetworkResponse {

    byte[] getData();

    Map<String, String> getHeaders();

    long getNetworkResponseTimeMs();

    int getStatusCode();

    boolean isNotModified();
}
