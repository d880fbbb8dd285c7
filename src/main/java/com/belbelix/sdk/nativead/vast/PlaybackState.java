package com.belbelix.sdk.nativead.vast;

/**
 * The position and volume a {@link NativeVastPlayerView} starts playback with.
 */
public class PlaybackState {

    public final long position;
    public final float volume;

    /**
     * Values are stored as given, without range checks.
     */
    public PlaybackState(long position, float volume) {
        this.position = position;
        this.volume = volume;
    }
}
