/*
 * Wraps ExoPlayer's default extractors factory, returning null from newInstance when the class is
 * absent.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

final class DefaultExtractorsFactory implements Marker.ExtractorsFactory {

    @NonNull
    private static final String REFERENCE = "com.google.android.exoplayer2.extractor.DefaultExtractorsFactory";

    private static boolean isAvailable() {

        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static DefaultExtractorsFactory newInstance() {

        if (!isAvailable()) {
            return null;
        }

        return new DefaultExtractorsFactory();
    }

    private DefaultExtractorsFactory() {

    }

    @NonNull
    @Override
    public Object buildOrigin() throws ReflectiveOperationException {

        // Each call creates a new library object through the no-argument constructor, unlike the
        // bandwidth meter, which reuses one cached object.
        return Reflection.instantiateClassWithEmptyConstructor(REFERENCE, Object.class);
    }
}
