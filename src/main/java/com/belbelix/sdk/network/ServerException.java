package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * The ad server refused the call (ERROR reply, no handshake, do-not-disturb); never retried.
 */
public class ServerException extends IOException {

    /**
     * Extends IOException, so it travels through the same throws clauses as network errors.
     */
    public ServerException(String message) {
        super(message);
    }
}
