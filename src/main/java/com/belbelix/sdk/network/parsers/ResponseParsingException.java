package com.belbelix.sdk.network.parsers;

/**
 * The ad server's reply can't be read.
 */
public class ResponseParsingException extends Exception {

    /**
     * Checked, and not an IOException, so IOException handlers do not catch it.
     */
    public ResponseParsingException(String message) {
        super(message);
    }

    public ResponseParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
