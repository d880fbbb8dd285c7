package com.lanmelix.core.Exceptions;

/**
 * Receives the exceptions routed through {@link CaughtExceptionManager}.
 */
public interface ICaughtExceptionHandler {

    /**
     * Takes any Throwable, errors included.
     */
    void handleException(Throwable throwable);
}
