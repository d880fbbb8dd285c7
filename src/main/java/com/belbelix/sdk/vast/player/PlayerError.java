package com.belbelix.sdk.vast.player;

/**
 * A backend error reduced to a playback error type (0 I/O, 1 unsupported, 2 timeout, other).
 */
public interface PlayerError {

    /**
     * See the class comment for how the type values map.
     */
    int getType();
}
