/*
 * Wraps ExoPlayer's HTTP data source factory, which is built from a user agent and a transfer
 * listener. newInstance returns null when the class is absent, and buildOrigin creates the library
 * object on demand.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

final class DefaultHttpDataSourceFactory implements Marker.DataSourceFactory {

    @NonNull
    public static final String REFERENCE = "com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory";

    private static boolean isAvailable() {

        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static DefaultHttpDataSourceFactory newInstance(@NonNull String userAgent, @NonNull Marker.TransferListener transferListener) {

        if (!isAvailable()) {
            return null;
        }

        return new DefaultHttpDataSourceFactory(userAgent, transferListener);
    }

    @NonNull
    private final String userAgent;

    @NonNull
    private final Marker.TransferListener transferListener;

    private DefaultHttpDataSourceFactory(@NonNull String userAgent, @NonNull Marker.TransferListener transferListener) {

        this.userAgent = userAgent;
        this.transferListener = transferListener;
    }

    @NonNull
    @Override
    public Object buildOrigin() throws ReflectiveOperationException {

        // Matches the constructor that takes a String user agent and a TransferListener. The
        // listener wrapper is built first, so with DefaultBandwidthMeter the same cached meter is
        // reused here.
        return Reflection.instantiateClassWithConstructor(
                REFERENCE, Object.class,
                new Class[]{
                        String.class,
                        Class.forName("com.google.android.exoplayer2.upstream.TransferListener")},
                new Object[]{userAgent, transferListener.buildOrigin()}
        );
    }
}
