package com.lanmelix.core.Exceptions;

/**
 * Thrown when the secure utility fails to encrypt or decrypt data.
 */
public class SecureUtilityException extends RuntimeException {

    /**
     * Unchecked, so callers of encrypt and decrypt need not declare crypto failures; the cause
     * keeps the original error.
     */
    public SecureUtilityException(Throwable cause) {
        super(cause);
    }
}
