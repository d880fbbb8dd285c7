package com.lanmelix.core.async;

/**
 * Callback invoked when an operation finished successfully.
 */
public abstract class SuccessCallback<T> extends ICallback<T> {
}
