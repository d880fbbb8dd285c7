package com.lanmelix.core.async;

/**
 * Callback invoked with the result of an operation.
 */
public abstract class ICallback<T> {

    /**
     * Receives the outcome of the operation; what the result means is up to each subclass.
     */
    public abstract void onFinished(T result);
}
