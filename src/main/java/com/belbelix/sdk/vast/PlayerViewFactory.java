package com.belbelix.sdk.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;

/**
 * Builds the player view for one kind of video ad.
 */
public interface PlayerViewFactory {

  /**
   * May return null; callers must check the result before using it.
   */
  @Nullable
  VideoPlayerViewProxy createVideoPlayerView(@NonNull Context context, @NonNull VastModel vastModel,
                                             boolean closable);
}
