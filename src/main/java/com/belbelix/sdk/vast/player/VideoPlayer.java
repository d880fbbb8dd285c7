/*
 * Declares the playback backend that the ad player drives. A caller sets a Listener and a Uri,
 * then calls prepare and waits for onVideoPrepared before start. Progress is read through
 * getCurrentPosition and getDuration, and every outcome arrives through the four Listener
 * callbacks.
 */
package com.belbelix.sdk.vast.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

/**
 * A video playback backend, such as the platform MediaPlayer or ExoPlayer.
 */
public interface VideoPlayer {

    long getCurrentPosition();

    long getDuration();

    float getVolume();

    void pause();

    void prepare();

    void release();

    void reset();

    void seekTo(long millis);

    void setListener(@NonNull Listener listener);

    void setSurface(@Nullable Surface surface);

    void setVideoUri(@NonNull Uri uri);

    void setVolume(float volume);

    void start();

    interface Listener {

        void onError(@NonNull PlaybackException exception);

        void onPlaybackCompleted();

        void onVideoPrepared();

        void onVideoSizeChanged(int width, int height);
    }
}
