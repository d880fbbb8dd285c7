/*
 * Exposes a wrapped Volley RetryPolicy of type T.
 */
package com.lanmelix.core.network;

import com.android.volley.RetryPolicy;

public interface IRetryPolicy<T extends RetryPolicy> {

    T getPolicy();
}
