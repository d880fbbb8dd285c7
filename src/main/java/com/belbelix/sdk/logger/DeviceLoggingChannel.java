/*
 * Writes SDK log messages to the Android system log under one tag, and splits long debug messages
 * into numbered parts. Each method logs when its level's ordinal is at least that of the channel's
 * logLevel, or when the platform reports the tag loggable at that priority.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

class DeviceLoggingChannel extends LoggingChannel {

    @NonNull
    private static final String TAG = "Belbelix_SDK";

    @Override
    void debug(@NonNull String msg, @Nullable String... args) {
        // Either condition turns output on, so enabling the tag through the system log property
        // shows debug lines even where logLevel alone would filter them.
        if (Level.DEBUG.ordinal() >= logLevel.ordinal() || Log.isLoggable(TAG, Log.DEBUG)) {

            final int MAX_CHUNK_SIZE = 4000;
            int msgLength = msg.length();

            // Split by chunk max length
            int countOfChunks = msgLength / MAX_CHUNK_SIZE;

            // Example: a 9000-character message gives countOfChunks 2, so it produces a header
            // line and then parts 0 to 2, covering characters 0-4000, 4000-8000 and 8000-9000. The
            // loop runs countOfChunks + 1 times so that it also takes the remainder.
            if (countOfChunks > 0) {
                Log.d(TAG, "Chunk message follow : " + msg.length());
                for (int i = 0; i <= countOfChunks; i++) {
                    int max = MAX_CHUNK_SIZE * (i + 1);
                    if (max >= msgLength) {
                        Log.d(TAG, "Part_" + i + "_" + countOfChunks + ": " + msg.substring(MAX_CHUNK_SIZE * i, msgLength));
                    } else {
                        Log.d(TAG, "Part_" + i + "_" + countOfChunks + ": " + msg.substring(MAX_CHUNK_SIZE * i, max));
                    }
                }
            } else {
                Log.d(TAG, msg);
            }
        }
    }

    @Override
    void error(@NonNull String msg, @Nullable Throwable t, @Nullable String... args) {
        if (Level.ERROR.ordinal() >= logLevel.ordinal() || Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, msg, t);
        }
    }

    @Override
    void info(@NonNull String msg, @Nullable String... args) {
        if (Level.INFO.ordinal() >= logLevel.ordinal() || Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, msg);
        }
    }

    @Override
    void verbose(@NonNull String msg, @Nullable String... args) {
        if (Level.VERBOSE.ordinal() >= logLevel.ordinal() || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, msg);
        }
    }

    @Override
    void warn(@NonNull String msg, @Nullable String... args) {
        if (Level.WARN.ordinal() >= logLevel.ordinal() || Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, msg);
        }
    }
}
