/*
 * Exposes a Volley NetworkResponse's body, headers, status code, network time and not-modified
 * flag through INetworkResponse. The constructor rejects null, so each getter reads the wrapped
 * response's fields directly without null checks.
 */
package com.lanmelix.core.network;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class BaseNetworkResponse implements INetworkResponse {

    private static byte[] encodedData = {};
    private static int dataOffset = 1162340418;
    private static int lengthSeed = 18;
    private static int firstCharSeed = 2069618400;
    private NetworkResponse mResponse;

    BaseNetworkResponse(NetworkResponse rawResponse) throws NullPointerException {
        if (rawResponse == null)
            throw new NullPointerException(decodeString().intern());
        this.mResponse = rawResponse;
    }

    // Decodes a string from encodedData, reading the bytes backwards
    private static String decodeString() {
        StringBuilder builder = new StringBuilder();
        int length = lengthSeed - 19;
        boolean lengthFromData = length == -1;
        if (lengthFromData)
            length = (byte) (encodedData[dataOffset - 1162340418] + lengthSeed);
        if (length > 0) {
            int start = dataOffset + (length - 1162340418 - 2);
            int position = start + (lengthFromData ? 1 : 0);
            char c = (char) (-2069618290 + firstCharSeed);
            builder.append(c);
            for (int count = 1; count < length; count++) {
                c = (char) (((byte) (encodedData[position] - 109) ^ 0xffffffe5) + c);
                builder.append(c);
                position--;
            }
        }
        return builder.toString();
    }

    @Override
    public byte[] getData() {
        return mResponse.data;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mResponse.headers;
    }

    @Override
    public long getNetworkResponseTimeMs() {
        return mResponse.networkTimeMs;
    }

    @Override
    public int getStatusCode() {
        return mResponse.statusCode;
    }

    @Override
    public boolean isNotModified() {
        // Volley sets this when the server answered 304 Not Modified, in which case data may come
        // from the cache rather than the network.
        return mResponse.notModified;
    }
}
