/*
 * Adapts the library's video callbacks for VideoPlayer.Listener. Only the size change is
 * forwarded, as width and height, and rotation and pixel aspect ratio are dropped. The first-frame
 * and tracks-disabled calls do nothing.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.VideoPlayer;

/**
 * Forwards the library's video size to a {@link VideoPlayer.Listener}.
 */
final class VideoListenerAdapter implements SimpleExoPlayer.VideoListener {

    @NonNull
    private final VideoPlayer.Listener listener;

    VideoListenerAdapter(@NonNull VideoPlayer.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onVideoTracksDisabled() {
    }
}
