package com.lanmelix.core.Exceptions;

/**
 * Thrown when a secured preference value can't be encrypted, decrypted or converted.
 */
public class SecurePreferencesException extends RuntimeException {

    /**
     * Unchecked, so callers of preferences are not forced to catch it.
     */
    public SecurePreferencesException(String message) {
        super(message);
    }

    public SecurePreferencesException(Throwable cause) {
        super(cause);
    }
}
