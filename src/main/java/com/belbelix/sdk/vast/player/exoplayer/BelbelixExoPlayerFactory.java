/*
 * Assembles an ExoPlayer-backed VideoPlayer out of the reflection wrappers in this package.
 * newInstance creates one bandwidth meter, builds the track selector and SimpleExoPlayer from it,
 * then builds the media source chain with the same meter as transfer listener. Wrapping the HTTP
 * factory in the default data source factory gives that chain its base. Any missing piece, an OS
 * below API 16, or a null user agent makes newInstance return null rather than throw.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.VideoPlayer;

public final class BelbelixExoPlayerFactory {

    /**
     * Turns each video uri into a new extractor media source, reusing the same data source
     * factory, extractors factory and handler for every uri.
     */
    private static class ExtractorMediaSourceFactory implements ExoPlayer.MediaSourceFactory {

        @NonNull
        private final Marker.DataSourceFactory dataSourceFactory;
        @NonNull
        private final Marker.ExtractorsFactory extractorsFactory;
        @NonNull
        private final Handler eventHandler;
        @Nullable
        private final ExtractorMediaSource.EventListener eventListener;

        private ExtractorMediaSourceFactory(@NonNull Marker.DataSourceFactory dataSourceFactory,
                                            @NonNull Marker.ExtractorsFactory extractorsFactory,
                                            @NonNull Handler eventHandler,
                                            @Nullable ExtractorMediaSource.EventListener eventListener) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
        }

        @NonNull
        @Override
        public Marker.MediaSource create(@NonNull Uri uri) {

            ExtractorMediaSource extractorMediaSource = ExtractorMediaSource.newInstance(
                    uri,
                    dataSourceFactory,
                    extractorsFactory,
                    eventHandler,
                    eventListener
            );
            // create must not return null, so a failed reflective build surfaces here as an
            // exception instead.
            if (extractorMediaSource == null) {
                throw new NullPointerException("Couldn't instantiate MediaSource");
            }
            return extractorMediaSource;
        }
    }

    @NonNull
    private static final String BASE_USER_AGENT = "Belbelix_SDK";

    @Nullable
    private static ExoPlayer.MediaSourceFactory createMediaSourceFactory(@NonNull Context context,
                                                                         @NonNull Marker.TransferListener transferListener) {

        // The SDK name is the base that Util combines with the app's details; a null result aborts
        // the whole chain.
        String userAgent = Util.getUserAgent(context, BASE_USER_AGENT);
        if (userAgent == null) {
            return null;
        }
        // The HTTP factory is only a base: it is wrapped below by the default data source factory,
        // which receives the same transfer listener.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = DefaultHttpDataSourceFactory.newInstance(
                userAgent, transferListener
        );
        if (defaultHttpDataSourceFactory == null) {
            return null;
        }
        DefaultDataSourceFactory defaultDataSourceFactory = DefaultDataSourceFactory.newInstance(
                context, transferListener, defaultHttpDataSourceFactory
        );
        DefaultExtractorsFactory defaultExtractorsFactory = DefaultExtractorsFactory.newInstance();
        if (defaultDataSourceFactory == null || defaultExtractorsFactory == null) {
            return null;
        }
        // Media source events are posted on the main looper, and no event listener is attached.
        return new ExtractorMediaSourceFactory(
                defaultDataSourceFactory,
                defaultExtractorsFactory,
                new Handler(Looper.getMainLooper()),
                null
        );
    }

    @Nullable
    private static SimpleExoPlayer createSimpleExoPlayer(@NonNull Context context,
                                                         @NonNull Marker.BandwidthMeter bandwidthMeter) {

        // Null means the adaptive track selection class is absent, so no player can be built.
        AdaptiveTrackSelectionFactory adaptiveTrackSelectionFactory = AdaptiveTrackSelectionFactory.newInstance(
                bandwidthMeter
        );
        if (adaptiveTrackSelectionFactory == null) {
            return null;
        }
        DefaultTrackSelector defaultTrackSelector = DefaultTrackSelector.newInstance(adaptiveTrackSelectionFactory);
        if (defaultTrackSelector == null) {
            return null;
        }
        return ExoPlayerFactory.newSimpleInstance(context, defaultTrackSelector);
    }

    @Nullable
    public static VideoPlayer newInstance(@NonNull final Context context) {

        // API 16 and higher only; older devices get null and no ExoPlayer class is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        // This one meter object serves both as bandwidth meter for track selection and as transfer
        // listener for data sources. Because its buildOrigin caches, both end up with the same
        // library object.
        DefaultBandwidthMeter defaultBandwidthMeter = DefaultBandwidthMeter.newInstance();
        if (defaultBandwidthMeter == null) {
            return null;
        }
        SimpleExoPlayer simpleExoPlayer = createSimpleExoPlayer(context, defaultBandwidthMeter);
        if (simpleExoPlayer == null) {
            return null;
        }
        // Built after the SimpleExoPlayer, so a failure here drops that already created player and
        // returns null.
        ExoPlayer.MediaSourceFactory mediaSourceFactory = createMediaSourceFactory(context, defaultBandwidthMeter);
        if (mediaSourceFactory == null) {
            return null;
        }
        return new ExoPlayer(simpleExoPlayer, mediaSourceFactory);
    }

    private BelbelixExoPlayerFactory() {

    }
}
