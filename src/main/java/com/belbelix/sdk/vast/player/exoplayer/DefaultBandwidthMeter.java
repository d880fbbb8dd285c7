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

    @Nullable
    private Object origin;

    private DefaultBandwidthMeter() {

    }

    /**
     * The first call builds the library object through its no-arg constructor; later calls return
     * that same object, so track selection and data sources share one meter.
     */
    @NonNull
    @Override
    public Object buildOrigin() throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException
            , InstantiationException, IllegalAccessException {

        if (origin == null) {
            origin = Reflection.instantiateClassWithEmptyConstructor(REFERENCE, Object.class);
        }
        return origin;
    }
}
