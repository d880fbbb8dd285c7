/*
 * Wraps the extra code from a MediaPlayer error and maps it to a numeric PlayerError type:
 * unsupported or malformed media give 1, I/O failures give 0, timeouts give 2, and any other code
 * gives 4.
 */
package com.belbelix.sdk.vast.player.mediaplayer;

import android.media.MediaPlayer;

import com.belbelix.sdk.vast.player.PlayerError;

/**
 * Class to map {@link MediaPlayer} API errors to {@link PlayerError}.
 */
public class MediaPlayerError implements PlayerError {

    /**
     * Used when setDataSource throws, and grouped with MEDIA_ERROR_IO in getType.
     */
    static final int DATA_SOURCE_IO = -1003;

    private final int extra;

    MediaPlayerError(int extra) {
        this.extra = extra;
    }

    @Override
    public int getType() {
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return 1;

            case MediaPlayer.MEDIA_ERROR_IO:
            case DATA_SOURCE_IO:
                return 0;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return 2;

            default:
                return 4;
        }
    }

}
