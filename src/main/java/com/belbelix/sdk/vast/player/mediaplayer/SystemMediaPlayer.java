/*
 * Adapts an Android MediaPlayer to the VideoPlayer interface by forwarding each playback call to
 * it. setListener wraps the listener in a MediaPlayerListenerAdapter registered for the size,
 * completion, error and prepared callbacks. The listener must be set before setVideoUri, or an I/O
 * failure there is dropped rather than reported as a PlaybackException. Volume is kept in a field
 * so getVolume can return it.
 */
package com.belbelix.sdk.vast.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.player.PlaybackException;
import com.belbelix.sdk.vast.player.VideoPlayer;

import java.io.IOException;

/**
 * A wrapper on {@link android.media.MediaPlayer}.
 */
final class SystemMediaPlayer implements VideoPlayer {

    @NonNull
    private final MediaPlayer mediaPlayer;

    @NonNull
    private final Context context;

    @Nullable
    private VideoPlayer.Listener listener;

    /**
     * Starts at 1, MediaPlayer's full volume, so getVolume is correct before any setVolume call.
     */
    private float volume = 1f;

    SystemMediaPlayer(@NonNull Context context, @NonNull MediaPlayer mediaPlayer) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void prepare() {
        // Returns at once; playback should only be started after the prepared callback reaches the
        // listener.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        mediaPlayer.release();
        // Callbacks are cleared after release so the released player keeps no reference to the
        // listener adapter.
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void seekTo(long positionMillis) {
        // MediaPlayer takes an int of milliseconds, so positions must fit in an int.
        mediaPlayer.seekTo((int) positionMillis);
    }

    @Override
    public void setListener(@NonNull Listener listener) {
        this.listener = listener;
        MediaPlayerListenerAdapter adapter = new MediaPlayerListenerAdapter(listener);
        mediaPlayer.setOnVideoSizeChangedListener(adapter);
        mediaPlayer.setOnCompletionListener(adapter);
        mediaPlayer.setOnErrorListener(adapter);
        mediaPlayer.setOnPreparedListener(adapter);
    }

    @Override
    public void setSurface(@Nullable Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVideoUri(@NonNull Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(new PlaybackException(new MediaPlayerError(MediaPlayerError.DATA_SOURCE_IO)));
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        // The same value is applied to both the left and right channels.
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

}
