package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;

import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

/**
 * Decides whether a pooled ad may be handed out again for the given config.
 */
public class NativeAssetsAdValidator implements AdSourceValidator<NativeAssetsAdAdSourceWrapper> {

    @NonNull
    private final NativeAssetsConfig config;

    public NativeAssetsAdValidator(@NonNull final NativeAssetsConfig config) {
        this.config = config;
    }

    /**
     * Checks run in order and stop at the first failure, so at most one log line is written. A
     * recorded impression fails without a log, an expired TTL logs at debug, and a config mismatch
     * logs a warning.
     */
    @Override
    public boolean isValid(@NonNull final NativeAssetsAdAdSourceWrapper adSourceWrapper) {
        boolean isValid = true;

        if (adSourceWrapper.isImpressionRecorded()) {
            // An ad whose impression was already recorded can't be reused

            isValid = false;
        }

        if (isValid
                && adSourceWrapper.isTtlExpired()) {
            // The ttl has expired, so load a new ad

            isValid = false;

            Logger.debug("Cached ad has expired TTL. New one will be loaded");
        }

        // Relies on NativeAssetsConfig.equals, so two separately built configs with equal values
        // still match.
        if (isValid
                && !adSourceWrapper.getConfig().equals(config)) {
            // The config of the AdPool differs from the one set at Ad initialization.
            // That's not allowed.

            isValid = false;

            Logger.warn("Ad is already initialized with different NativeAssetsConfig.");
        }

        return isValid;
    }
}
