/*
 * Wraps ExoPlayer's adaptive track selection factory so that it is only built when that class
 * exists at run time. newInstance checks for the class by name and returns null otherwise.
 * buildOrigin later creates the library object, handing it the library bandwidth meter built from
 * the wrapped meter.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

final class AdaptiveTrackSelectionFactory implements Marker.TrackSelectionFactory {

    @NonNull
    private static final String REFERENCE = "com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection$Factory";

    private static boolean isAvailable() {

        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static AdaptiveTrackSelectionFactory newInstance(@NonNull Marker.BandwidthMeter bandwidthMeter) {

        // A null result makes BelbelixExoPlayerFactory give up and return no player at all.
        if (!isAvailable()) {
            return null;
        }

        return new AdaptiveTrackSelectionFactory(bandwidthMeter);
    }

    @NonNull
    private final Marker.BandwidthMeter bandwidthMeter;

    private AdaptiveTrackSelectionFactory(@NonNull final Marker.BandwidthMeter bandwidthMeter) {

        this.bandwidthMeter = bandwidthMeter;
    }

    @NonNull
    @Override
    public Object buildOrigin() throws ReflectiveOperationException {

        // The library constructor takes one BandwidthMeter argument, so the wrapped meter is built
        // first. With DefaultBandwidthMeter, that build returns its cached object.
        return Reflection.instantiateClassWithConstructor(
                REFERENCE, Object.class,
                new Class[]{Class.forName("com.google.android.exoplayer2.upstream.BandwidthMeter")},
                new Object[]{bandwidthMeter.buildOrigin()}
        );
    }
}
