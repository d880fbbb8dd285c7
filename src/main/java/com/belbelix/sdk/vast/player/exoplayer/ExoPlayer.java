/*
 * Adapts the SDK's VideoPlayer contract onto the reflective SimpleExoPlayer wrapper, and most
 * calls are forwarded one to one. setVideoUri turns a Uri into a media source through the injected
 * factory and stores it. prepare hands that stored source to the player, so setVideoUri must run
 * before prepare or prepare throws IllegalStateException. start and pause both work through the
 * play-when-ready flag instead of separate play calls.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.player.VideoPlayer;

final class ExoPlayer implements VideoPlayer {

    @NonNull
    static final String LOG_TAG = "ExoPlayer";

    @NonNull
    private final SimpleExoPlayer simpleExoPlayer;
    @NonNull
    private final MediaSourceFactory mediaSourceFactory;
    /**
     * Null until setVideoUri runs. Each later call replaces it, so prepare always uses the most
     * recent Uri.
     */
    @Nullable
    private Marker.MediaSource mediaSource;

    ExoPlayer(@NonNull final SimpleExoPlayer simpleExoPlayer,
            @NonNull final MediaSourceFactory mediaSourceFactory) {
        this.simpleExoPlayer = simpleExoPlayer;
        this.mediaSourceFactory = mediaSourceFactory;
    }

    @Override
    public long getCurrentPosition() {
        return simpleExoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return simpleExoPlayer.getDuration();
    }

    @Override
    public float getVolume() {
        return simpleExoPlayer.getVolume();
    }

    @Override
    public void pause() {
        simpleExoPlayer.pause();
    }

    @Override
    public void prepare() {
        if (mediaSource == null) {
            throw new IllegalStateException(
                    "MediaSource is not initialized. You need to call setVideoUri method first"
            );
        }
        simpleExoPlayer.prepare(mediaSource);
    }

    @Override
    public void release() {
        simpleExoPlayer.release();
        // Both wrapper methods accept null and pass it on as the listener argument instead of
        // building a proxy.
        simpleExoPlayer.addListener(null);
        simpleExoPlayer.setVideoListener(null);
    }

    @Override
    public void reset() {
        // Do nothing
    }

    @Override
    public void seekTo(long milliseconds) {
        simpleExoPlayer.seekTo(milliseconds);
    }

    @Override
    public void setListener(@NonNull Listener listener) {
        // The same Listener is wrapped twice: once for general player events and once for
        // video-specific events.
        simpleExoPlayer.addListener(new EventListenerAdapter(listener));
        simpleExoPlayer.setVideoListener(new VideoListenerAdapter(listener));
    }

    @Override
    public void setSurface(@Nullable Surface surface) {
        simpleExoPlayer.setVideoSurface(surface);
    }

    @Override
    public void setVideoUri(@NonNull Uri uri) {
        this.mediaSource = mediaSourceFactory.create(uri);
    }

    @Override
    public void setVolume(float volume) {
        simpleExoPlayer.setVolume(volume);
    }

    @Override
    public void start() {
        // Only sets play-when-ready to true, and playback begins once the player has been
        // prepared. pause clears the same flag.
        simpleExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Maps a Uri to a media source that prepare can hand to the player. The annotation requires a
     * non-null result.
     */
    interface MediaSourceFactory {

        @NonNull
        Marker.MediaSource create(@NonNull Uri uri);

    }

}
