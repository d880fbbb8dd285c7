/*
 * Maps the library's numeric playback states onto VideoPlayer.Listener events, and wraps player
 * errors in PlaybackException. The first READY after a load becomes onVideoPrepared, and ENDED
 * becomes onPlaybackCompleted. The prepared flag is the only state kept between calls, and the
 * remaining library callbacks are left empty. playWhenReady is ignored.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.PlaybackException;
import com.belbelix.sdk.vast.player.VideoPlayer;

/**
 * Turns the library's player states into {@link VideoPlayer.Listener} calls.
 */
final class EventListenerAdapter implements SimpleExoPlayer.EventListener {

    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    @NonNull
    private final VideoPlayer.Listener listener;

    /**
     * READY repeats after every seek and buffering; only the first one after loading is the
     * prepared event.
     */
    private boolean prepared;

    EventListenerAdapter(@NonNull VideoPlayer.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Example: the states 2, 3, 2, 3 after a load give a single onVideoPrepared, because
        // prepared stays true through the later buffering and READY.
        if (state == STATE_READY && !prepared) {
            prepared = true;
            listener.onVideoPrepared();
        } else if (state == STATE_ENDED) {
            listener.onPlaybackCompleted();
        } else if (state < STATE_BUFFERING) {
            // Only a state below STATE_BUFFERING clears the flag, so that the next READY counts as
            // a fresh prepare. Buffering alone never resets it.
            prepared = false;
        }
    }

    @Override
    public void onPlayerError(@NonNull ExoPlayerError error) {
        listener.onError(new PlaybackException(error));
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(@NonNull Object playbackParameters) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onTimelineChanged(@NonNull Object timeline, @Nullable Object manifest) {
    }

    @Override
    public void onTracksChanged(@NonNull Object trackGroups, @NonNull Object trackSelections) {
    }
}
