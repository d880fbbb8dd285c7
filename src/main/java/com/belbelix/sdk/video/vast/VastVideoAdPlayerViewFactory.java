/*
 * Creates the player view for plain VAST ads by handing a default VastPlayer, a default
 * EventTracker built from the model, the closable flag and the model itself to
 * VideoVastPlayerView.Builder. The result is nullable because that builder's create step is
 * declared nullable.
 */
package com.belbelix.sdk.video.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.PlayerViewFactory;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

/**
 * Factory implementation for VAST type
 */
public class VastVideoAdPlayerViewFactory implements PlayerViewFactory {

    @Override
    @Nullable
    public VideoPlayerViewProxy createVideoPlayerView(@NonNull final Context context,
                                                      @NonNull final VastModel vastModel,
                                                      final boolean closable) {
        return new VideoVastPlayerView.Builder()
                .setVastPlayer(VastPlayer.buildDefault(context))
                .setTracker(EventTracker.buildDefault(vastModel))
                .setClosable(closable)
                .setVastModel(vastModel)
                .build(context);
    }
}
