package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.RemoteLoggerSettings;

/**
 * Static SDK logger; every message goes to the logging channels (the device log, and the remote
 * log endpoint once a handshake gave one).
 */
public final class Logger {

    /**
     * Kept in its own field so that setRemoteLoggerSettings can reach it.
     */
    @NonNull
    private static final RemoteLoggingChannel REMOTE_CHANNEL = new RemoteLoggingChannel();

    /**
     * Every call goes to each channel in this order: the device log first.
     */
    @NonNull
    private static final LoggingChannel[] CHANNELS = {new DeviceLoggingChannel(), REMOTE_CHANNEL};

    private Logger() {
    }

    /**
     * Applies the REMOTE_LOGGER settings of a handshake; without them nothing is sent remotely.
     */
    public static void setRemoteLoggerSettings(@Nullable RemoteLoggerSettings settings) {
        REMOTE_CHANNEL.setSettings(settings);
    }

    public static void debug(@NonNull String msg, @Nullable String... args) {
        for (LoggingChannel channel : CHANNELS) {
            channel.debug(msg, args);
        }
    }

    public static void error(@NonNull String msg, @Nullable String... args) {
        // A bare null as the second argument is ambiguous between this overload and the Throwable
        // one, so it must be cast.
        error(msg, args, null);
    }

    public static void error(@NonNull String msg, @Nullable Throwable t) {
        error(msg, null, t);
    }

    /**
     * The form MRAIDLog looks up by reflection: (String, String[], Throwable).
     */
    public static void error(@NonNull String msg, @Nullable String[] args, @Nullable Throwable t) {
        // This signature (String, String[], Throwable) must stay as it is, because MRAIDLog finds
        // it by reflection. Note that the channel takes the throwable before args.
        for (LoggingChannel channel : CHANNELS) {
            channel.error(msg, t, args);
        }
    }

    public static void info(@NonNull String msg, @Nullable String... args) {
        for (LoggingChannel channel : CHANNELS) {
            channel.info(msg, args);
        }
    }

    public static void verbose(@NonNull String msg, @Nullable String... args) {
        for (LoggingChannel channel : CHANNELS) {
            channel.verbose(msg, args);
        }
    }

    public static void warn(@NonNull String msg, @Nullable String... args) {
        for (LoggingChannel channel : CHANNELS) {
            channel.warn(msg, args);
        }
    }
}
