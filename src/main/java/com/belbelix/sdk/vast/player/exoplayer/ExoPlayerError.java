/*
 * Converts an ExoPlaybackException, held only as a Throwable, into the SDK's numeric error type by
 * reading fields reflectively. The library's TYPE_SOURCE and TYPE_RENDERER constants are read
 * once, when the class initializes. If the library class is missing, the first use of this class
 * fails with an ExceptionInInitializerError that wraps an IllegalStateException. getType then
 * reads the instance's "type" field and compares it against these constants.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.PlayerError;

public class ExoPlayerError implements PlayerError {

    @NonNull
    private static final String REFERENCE =
            "com.google.android.exoplayer2.ExoPlaybackException";
    private static final int TYPE_SOURCE = getTypeSourceValue();
    private static final int TYPE_RENDERER = getTypeRendererValue();

    @NonNull
    private final Throwable exoPlaybackException;

    ExoPlayerError(@NonNull final Throwable exoPlaybackException) {
        this.exoPlaybackException = exoPlaybackException;
    }

    @Override
    public int getType() {
        // If the exception's type equals the library's TYPE_SOURCE, the result is 0. TYPE_RENDERER
        // gives 1, and any other value gives 4.
        final int type = getTypeFromOrigin();
        if (type == TYPE_SOURCE) {
            return 0;
        } else if (type == TYPE_RENDERER) {
            return 1;
        } else {
            return 4;
        }
    }

    private static int getFieldValue(@NonNull final String fieldName,
            @NonNull final Class aClass,
            @Nullable final Object obj) {
        try {
            // getField only finds public fields, and getInt with a null obj reads a static field.
            // Any reflective failure, such as a missing field or a non-int type, becomes an
            // IllegalStateException that carries the cause.
            return aClass.getField(fieldName).getInt(obj);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to get value from field [" +
                                                    fieldName +
                                                    "]", e);
        }
    }

    private static Class getOriginClass() {
        try {
            return Class.forName(REFERENCE);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Failed to find a class [" +
                                                    REFERENCE +
                                                    "]");
        }
    }

    private static int getStaticFieldValue(@NonNull final String fieldName,
            @NonNull final Class aClass) {
        return getFieldValue(fieldName, aClass, null);
    }

    /**
     * Looks the class up again on every call and reads the type from the wrapped throwable. If
     * that throwable is not an ExoPlaybackException, getInt fails and IllegalStateException is
     * thrown.
     */
    private int getTypeFromOrigin() {
        return getFieldValue("type", getOriginClass(), exoPlaybackException);
    }

    private static int getTypeRendererValue() {
        return getStaticFieldValue("TYPE_RENDERER", getOriginClass());
    }

    private static int getTypeSourceValue() {
        return getStaticFieldValue("TYPE_SOURCE", getOriginClass());
    }

}
