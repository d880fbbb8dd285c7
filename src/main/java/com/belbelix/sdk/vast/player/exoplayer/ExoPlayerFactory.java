/*
 * Creates the library's SimpleExoPlayer through its static factory method by reflection and wraps
 * the result. It returns null instead of throwing when the library is absent or the call fails.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

final class ExoPlayerFactory {

    @NonNull
    private static final String REFERENCE = "com.google.android.exoplayer2.ExoPlayerFactory";

    private ExoPlayerFactory() {
    }

    private static boolean isAvailable() {
        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static SimpleExoPlayer newSimpleInstance(@NonNull final Context context,
            @NonNull final Marker.TrackSelector trackSelector) {
        SimpleExoPlayer simpleExoPlayer = null;
        // Any failure inside the try, including one from trackSelector.buildOrigin, is swallowed
        // and leaves the result null, so callers must handle null.
        if (isAvailable()) {
            try {
                final Reflection.MethodBuilder methodBuilder =
                        new Reflection.MethodBuilder(null, "newSimpleInstance");
                methodBuilder.setStatic(Class.forName(REFERENCE));
                methodBuilder.addParam(Context.class, context);
                // The declared parameter type is the library's TrackSelector interface, so it
                // matches the factory method's signature. The argument is the real object built by
                // the selector wrapper.
                methodBuilder.addParam(
                        (Class<Object>) Class.forName("com.google.android.exoplayer2.trackselection.TrackSelector"),
                        trackSelector.buildOrigin());
                simpleExoPlayer = new SimpleExoPlayer(methodBuilder.execute());
            } catch (Exception ignored) {
            }
        }
        return simpleExoPlayer;
    }

}
