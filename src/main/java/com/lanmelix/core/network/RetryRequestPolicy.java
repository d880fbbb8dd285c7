/*
 * Holds the Volley RetryPolicy given at construction and returns that same object from getPolicy;
 * the final field is never replaced.
 */
package com.lanmelix.core.network;

import com.android.volley.RetryPolicy;

/**
 * Wraps a Volley {@link RetryPolicy}.
 */
public class RetryRequestPolicy<T extends RetryPolicy> implements IRetryPolicy<T> {

    private final T mPolicy;

    public RetryRequestPolicy(T policy) {
        mPolicy = policy;
    }

    @Override
    public T getPolicy() {
        return mPolicy;
    }
}
