/*
 * Static logging facade for the MRAID code: each call prefixes its message with "[MRAID] " and
 * hands it to a Logger. That Logger is either one installed through setLogger or a default that
 * forwards by reflection to a static logging method of another class. Debug, info and verbose
 * output is gated by the debug flag or by Android's loggable level for the "MRAID" tag, while
 * error and warn always pass through. Tag overloads nest a second bracketed prefix, so d("X",
 * "msg") yields "[MRAID] [X] msg".
 */
package com.belbelix.sdk.mraid.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belbelix.sdk.utils.Reflection;
import com.belbelix.sdk.mraid.utils.ReflectionMethodBuilderFactory;

/*
 * MRAID logger
 * To enable output of logs set debug mode to true:
 * MRAIDLog.setDebugMode(true);
 */
public final class MRAIDLog {

    @NonNull
    private static final String TAG = "MRAID";

    /**
     * When true, d, i and v log regardless of the platform level, and getLevel reports VERBOSE.
     */
    private static boolean debug;

    /**
     * Logger installed by setLogger; while it is null, getLogger falls back to LOGGER.
     */
    @Nullable
    private static Logger logger;

    /**
     * Default logger: each level maps to a same-named method called through reflection, and
     * failures are caught inside callCoreLogger, so none of these calls throws to the caller.
     */
    @NonNull
    private static final Logger LOGGER = new Logger() {

        @Override
        public void debug(@NonNull final String format) {
            callCoreLogger("debug", format);
        }

        @Override
        public void error(@NonNull final String format) {
            callCoreLogger("error", format);
        }

        @Override
        public void error(@NonNull final String format, @Nullable final Throwable throwable) {
            callCoreLogger("error", format, throwable);
        }

        @Override
        public void info(@NonNull final String format) {
            callCoreLogger("info", format);
        }

        @Override
        public void verbose(@NonNull final String format) {
            callCoreLogger("verbose", format);
        }

        @Override
        public void warn(@NonNull final String format) {
            callCoreLogger("warn", format);
        }
    };

    private MRAIDLog() {
    }

    /**
     * Any failure of the reflective call, including a missing target class, is written straight to
     * android.util.Log under the MRAID tag instead.
     */
    private static void callCoreLogger(@NonNull final String logMethod, @NonNull final String format) {
        try {
            createCoreLoggerCall(logMethod, format)
                    .execute();
        } catch (final Exception e) {
            Log.e(TAG, "Failed to log: " + format, e);
        }
    }

    /**
     * Same as the two-argument form, with the throwable added as a further parameter after the
     * format and the null String[] slot.
     */
    private static void callCoreLogger(@NonNull final String logMethod, @NonNull final String format, @Nullable final Throwable throwable) {
        try {
            createCoreLoggerCall(logMethod, format)
                    .addParam(Throwable.class, throwable)
                    .execute();
        } catch (final Exception e) {
            Log.e(TAG, "Failed to log: " + format, e);
        }
    }

    @NonNull
    private static Reflection.MethodBuilder createCoreLoggerCall(@NonNull final String logMethod,
                                                                 @NonNull final String format) throws ClassNotFoundException {
        // The target class is looked up by name on each call, so Class.forName throws
        // ClassNotFoundException when it is absent; the receiver is null, the method is static,
        // and the String[] argument slot is passed as null.
        return ReflectionMethodBuilderFactory.create(null, logMethod)
                .setStatic(Class.forName("com.belbelix.sdk.logger.Logger"))
                .addParam(String.class, format)
                .addParam(String[].class, null);

    }

    public static void d(@NonNull final String message) {
        // The check comes before the message is built, so disabled debug calls skip the string
        // concatenation.
        if (debug || Log.isLoggable(TAG, Log.DEBUG)) {
            getLogger().debug("[" + TAG + "] " + message);
        }
    }

    public static void d(@NonNull final String tag, @NonNull final String message) {
        d("[" + tag + "] " + message);
    }

    /**
     * Errors are not gated by the debug flag or by the loggable level.
     */
    public static void e(@NonNull final String message) {
        getLogger().error("[" + TAG + "] " + message);
    }

    public static void e(@NonNull final String tag, @NonNull final String message) {
        e("[" + tag + "] " + message);
    }

    public static void e(@NonNull final String message, @Nullable final Throwable throwable) {
        getLogger().error("[" + TAG + "] " + message, throwable);
    }

    /**
     * Returns the most verbose level enabled for the tag, or -1 when none is; with debug off,
     * VERBOSE not loggable and DEBUG loggable, the first test fails and the second returns
     * Log.DEBUG.
     */
    public static int getLevel() {
        return debug || Log.isLoggable(TAG, Log.VERBOSE) ? Log.VERBOSE :
                Log.isLoggable(TAG, Log.DEBUG) ? Log.DEBUG :
                        Log.isLoggable(TAG, Log.INFO) ? Log.INFO :
                                Log.isLoggable(TAG, Log.WARN) ? Log.WARN :
                                        Log.isLoggable(TAG, Log.ERROR) ? Log.ERROR : -1;
    }

    @NonNull
    private static Logger getLogger() {
        return logger == null ? LOGGER : logger;
    }

    public static void i(@NonNull final String message) {
        if (debug || Log.isLoggable(TAG, Log.INFO)) {
            getLogger().info("[" + TAG + "] " + message);
        }
    }

    public static void i(@NonNull final String tag, @NonNull final String message) {
        i("[" + tag + "] " + message);
    }

    public static boolean isDebugMode() {
        return debug;
    }

    public static void setDebugMode(final boolean debugMode) {
        debug = debugMode;
    }

    /**
     * The installed logger receives messages that are already prefixed and already filtered by
     * level, and it replaces the reflective default for every later call.
     */
    public static void setLogger(@NonNull final Logger logger) {
        MRAIDLog.logger = logger;
    }

    public static void v(@NonNull final String message) {
        if (debug || Log.isLoggable(TAG, Log.VERBOSE)) {
            getLogger().verbose("[" + TAG + "] " + message);
        }
    }

    public static void v(@NonNull final String tag, @NonNull final String message) {
        v("[" + tag + "] " + message);
    }

    public static void w(@NonNull final String message) {
        getLogger().warn("[" + TAG + "] " + message);
    }

    public static void w(@NonNull final String tag, @NonNull final String message) {
        w("[" + tag + "] " + message);
    }

    /**
     * A logger.
     * Modules configure the Logger through {@link #setLogger(Logger)}.
     */
    public interface Logger {

        /**
         * Implementations get the fully prefixed message; level filtering for debug, info and
         * verbose happens in MRAIDLog before these are called.
         */
        void debug(@NonNull String message);

        void error(@NonNull String message);

        void error(@NonNull String message, @Nullable Throwable throwable);

        void info(@NonNull String message);

        void verbose(@NonNull String message);

        void warn(@NonNull String message);
    }
}
