package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A destination of log messages; messages below logLevel are dropped by the channel.
 */
abstract class LoggingChannel {

    /**
     * Starts at WARN. RemoteLoggingChannel sets it back to WARN on every settings change before
     * applying the new level.
     */
    @NonNull
    Level logLevel = Level.WARN;

    abstract void debug(@NonNull String msg, @Nullable String... args);

    /**
     * The throwable comes before args here, unlike Logger.error.
     */
    abstract void error(@NonNull String msg, @Nullable Throwable t, @Nullable String... args);

    abstract void info(@NonNull String msg, @Nullable String... args);

    abstract void verbose(@NonNull String msg, @Nullable String... args);

    abstract void warn(@NonNull String msg, @Nullable String... args);
}
