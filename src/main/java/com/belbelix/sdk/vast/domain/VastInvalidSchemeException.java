package com.belbelix.sdk.vast.domain;

/**
 * A VAST document that lacks its version or ads.
 */
public class VastInvalidSchemeException extends java.io.IOException {

    /**
     * An IOException, so callers handle it as a failed load.
     */
    public VastInvalidSchemeException(String message) {
        super(message);
    }
}
