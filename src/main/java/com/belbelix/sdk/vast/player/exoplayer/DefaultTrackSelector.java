/*
 * Wraps ExoPlayer's default track selector, which is built around a track selection factory.
 * newInstance returns null when the class is absent, and BelbelixExoPlayerFactory then builds no
 * player.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

final class DefaultTrackSelector implements Marker.TrackSelector {

    @NonNull
    private static final String REFERENCE = "com.google.android.exoplayer2.trackselection.DefaultTrackSelector";

    private static boolean isAvailable() {

        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static DefaultTrackSelector newInstance(@NonNull Marker.TrackSelectionFactory adaptiveTrackSelectionFactory) {

        if (!isAvailable()) {
            return null;
        }

        return new DefaultTrackSelector(adaptiveTrackSelectionFactory);
    }

    @NonNull
    private final Marker.TrackSelectionFactory adaptiveTrackSelectionFactory;

    private DefaultTrackSelector(@NonNull Marker.TrackSelectionFactory adaptiveTrackSelectionFactory) {

        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @NonNull
    @Override
    public Object buildOrigin() throws ReflectiveOperationException {

        // Matches the constructor that takes a TrackSelection.Factory. The wrapped factory, in
        // practice the adaptive one, is built first, and it in turn builds the bandwidth meter.
        return Reflection.instantiateClassWithConstructor(
                REFERENCE, Object.class,
                new Class[]{Class.forName("com.google.android.exoplayer2.trackselection.TrackSelection$Factory")},
                new Object[]{adaptiveTrackSelectionFactory.buildOrigin()}
        );
    }
}
