package com.belbelix.sdk.mediation;

/**
 * A mediation command lacks what its adapter needs.
 */
public class InvalidConfigurationException extends Exception {

    /**
     * Checked, so every adapter factory build call must handle it.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
