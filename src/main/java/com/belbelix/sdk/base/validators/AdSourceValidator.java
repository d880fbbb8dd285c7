package com.belbelix.sdk.base.validators;

import android.support.annotation.NonNull;

/**
 * Decides whether a cached ad may be handed out again.
 */
public interface AdSourceValidator<T> {

    /**
     * Called only for an ad found in the cache. A false result hides the ad but leaves it cached.
     */
    boolean isValid(@NonNull T t);
}
