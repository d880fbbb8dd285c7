/*
 * Checked exception that wraps a PlayerError and exposes only its numeric type, which is read from
 * the error each time it is asked for.
 */
package com.belbelix.sdk.vast.player;

import android.support.annotation.NonNull;

/**
 * A playback failure reported by a {@link VideoPlayer}.
 */
public class PlaybackException extends Exception {

    @NonNull
    private final PlayerError playerError;

    public PlaybackException(@NonNull PlayerError playerError) {
        this.playerError = playerError;
    }

    public int getPlaybackErrorType() {
        return playerError.getType();
    }
}
