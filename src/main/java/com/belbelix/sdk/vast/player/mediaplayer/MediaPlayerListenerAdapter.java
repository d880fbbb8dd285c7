/*
 * One object implements the four MediaPlayer listener interfaces, so a single instance can be
 * registered for size, completion, error and prepared callbacks. Each callback is forwarded
 * unchanged to the matching VideoPlayer.Listener method.
 */
package com.belbelix.sdk.vast.player.mediaplayer;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.PlaybackException;
import com.belbelix.sdk.vast.player.VideoPlayer;

/**
 * Forwards the {@link MediaPlayer} callbacks to a {@link VideoPlayer.Listener}.
 */
final class MediaPlayerListenerAdapter implements MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    @NonNull
    private final VideoPlayer.Listener listener;

    MediaPlayerListenerAdapter(@NonNull VideoPlayer.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlaybackCompleted();
    }

    /**
     * The error is handled here, so MediaPlayer does not also report a completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only the extra code goes into MediaPlayerError; the what code is not passed on to the
        // listener.
        listener.onError(new PlaybackException(new MediaPlayerError(extra)));
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.onVideoPrepared();
    }
}
