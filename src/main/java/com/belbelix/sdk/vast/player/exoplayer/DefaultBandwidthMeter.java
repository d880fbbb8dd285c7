package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

import java.lang.reflect.InvocationTargetException;

/**
 * Reflection-based wrapper of ExoPlayer's DefaultBandwidthMeter.
 */
final class DefaultBandwidthMeter implements Marker.TransferListener, Marker.BandwidthMeter {

    /**
     * Reflection target; it must match the library's fully qualified class name exactly.
     */
    @NonNull
    private static final String REFERENCE = "com.google.android.exoplayer2.upstream.DefaultBandwidthMeter";


    private static boolean isAvailable() {

        return Reflection.classFound(REFERENCE);
    }

    /**
     * Returns null when the class is missing, so callers can stop without a reflective exception.
     */
    @Nullable
    static DefaultBandwidthMeter newInstance() {

        if (!isAvailable()) {
            return null;
        }

        return new DefaultBandwidthMeter();
    }

    private DefaultBandwidthMeter() {

    }

    /**
     * Each call builds a new library object through its no-arg constructor.
     */
    @NonNull
    @Override
    public Object buildOrigin() throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException
            , InstantiationException, IllegalAccessException {

        return Reflection.instantiateClassWithEmptyConstructor(REFERENCE, Object.class);
    }
}
