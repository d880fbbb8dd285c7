package com.lanmelix.core.util;

/**
 * Thrown when an object can't be converted to or from bytes.
 */
public class SerializeException extends Exception {

    /**
     * Checked, unlike SecureUtilityException, so callers must handle or declare it.
     */
    public SerializeException(String message) {
        super(message);
    }

    public SerializeException(Throwable cause) {
        super(cause);
    }
}
