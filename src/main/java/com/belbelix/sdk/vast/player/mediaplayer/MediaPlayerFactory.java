package com.belbelix.sdk.vast.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.VideoPlayer;

/**
 * Builds the {@link VideoPlayer} backed by the platform {@link MediaPlayer}.
 */
public final class MediaPlayerFactory {

    private MediaPlayerFactory() {
    }

    @NonNull
    public static VideoPlayer newInstance(@NonNull Context context) {
        // Each call creates a new platform MediaPlayer, one per VideoPlayer.
        return new SystemMediaPlayer(context, new MediaPlayer());
    }
}
