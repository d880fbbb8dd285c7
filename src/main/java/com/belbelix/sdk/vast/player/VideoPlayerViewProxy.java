package com.belbelix.sdk.vast.player;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

/**
 * A video ad player view as handed to the ad formats.
 *
 * @param <T> the listener type of the view
 */
public interface VideoPlayerViewProxy<T> {

    /**
     * Accepts null, so a caller can detach its listener.
     */
    void setListener(@Nullable T listener);

    void clear();

    ViewGroup getPlayerView();
}
