/*
 * Shows a VAST video ad as stacked layers: the video surface, a loading spinner, an optional
 * top-right icon, an optional full-size companion shown after the video ends, and a button panel
 * on top. The player's state changes arrive through the proceed overloads, and each one switches
 * which layers are visible. User actions from the panel, icon and companion are turned into player
 * calls, EventTracker reports and listener callbacks. Click-throughs open in an external viewer
 * through tryOpenUrl. A lifecycle callback pauses the player when the host activity pauses and
 * resumes it only if the user had not paused it.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belbelix.sdk.vast.VideoAdPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.player.ui.ActivityLifecycleCallbacksAdapter;
import com.belbelix.sdk.vast.player.ui.BaseVastPlayerView;
import com.belbelix.sdk.vast.player.ui.FrameLayoutParams;
import com.belbelix.sdk.vast.player.ui.RelativeLayoutParams;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.video.R;

/**
 * Player view for VAST video ads.
 */
@SuppressLint("ViewConstructor")
class VideoVastPlayerView
        extends BaseVastPlayerView<VideoAdPlayerViewListener>
        implements ButtonPanelView.OnCloseClickListener,
        ButtonPanelView.OnInfoClickListener, ButtonPanelView.OnPlayClickListener,
        ButtonPanelView.OnReplayClickListener, View.OnClickListener, CompanionView.Listener,
        IconView.Listener {

  /**
   * Builder that allows other parts of the lib to construct instances
   */
  public static class Builder extends BaseVastPlayerView.Builder<Builder, VideoVastPlayerView> {

    /**
     * Set before build(); create() passes it to the constructor, which uses it to enable the
     * panel's close button.
     */
    private boolean closable;


    @NonNull
    Builder setClosable(boolean closable) {
      this.closable = closable;
      return this;
    }

    @NonNull
    @Override
    protected Builder self() {
      return this;
    }

    @Nullable
    @Override
    protected VideoVastPlayerView create(@NonNull Context context, @NonNull VastModel vastModel, @NonNull VastPlayer vastPlayer, @NonNull EventTracker tracker) {
      // The VastModel, player and tracker come from the base builder's setters; this step only
      // adds the closable flag.
      VideoVastPlayerView videoVastPlayerView = new VideoVastPlayerView(context, vastModel, vastPlayer, tracker, closable);
      videoVastPlayerView.setId(R.id.avo_video_vast_player_view);
      return videoVastPlayerView;
    }
  }

  @NonNull
  private final SurfaceView surfaceView;
  @NonNull
  private final ProgressBar progressBar;
  /**
   * Null when the IconView builder produces no view, so every use below is null-checked.
   */
  @Nullable
  private final IconView iconView;
  /**
   * Null when the CompanionView builder produces no view; like iconView, every use is guarded.
   */
  @Nullable
  private final CompanionView companionView;
  @NonNull
  private final ButtonPanelView buttonPanelView;
  /**
   * Receives start, completion, error, close and click events; null after clear() or before
   * setListener, and each callback is null-checked.
   */
  @Nullable
  private VideoAdPlayerViewListener listener;


  VideoVastPlayerView(@NonNull final Context context,
                      @NonNull final VastModel vastModel,
                      @NonNull final VastPlayer vastPlayer,
                      @NonNull final EventTracker tracker,
                      final boolean closable) {
    super(context, vastModel, vastPlayer, tracker);

    // setup modules
    surfaceView = new SurfaceView(context);
    surfaceView.setId(R.id.avo_video_vast_surface);
    // The player renders into this surface, so it must be linked before playback is prepared.
    vastPlayer.setSurfaceView(surfaceView);
    // Added first so that every later child is drawn above the video.
    addView(surfaceView, new RelativeLayoutParams()
            .setHeight(LayoutParams.MATCH_PARENT)
            .setWidth(LayoutParams.MATCH_PARENT)
            .addRule(RelativeLayout.CENTER_IN_PARENT)
            .build());

    progressBar = new ProgressBar(context);
    progressBar.setId(R.id.avo_video_vast_progress_view);
    addView(progressBar, new RelativeLayoutParams()
            .setWidth(LayoutParams.WRAP_CONTENT)
            .setHeight(LayoutParams.WRAP_CONTENT)
            .addRule(RelativeLayout.CENTER_IN_PARENT)
            .build());

    iconView = new IconView.Builder()
            .setIconModel(vastModel.iconModel)
            .setListener(this)
            .build(context);
    // The icon begins hidden; onVideoProgressChanged decides when it appears.
    if (iconView != null) {
      addView(iconView, new RelativeLayoutParams()
              .setWidth(iconView.getTargetWidth())
              .setHeight(iconView.getTargetHeight())
              .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
              .addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
              .build());
      iconView.hide();
    }

    companionView = new CompanionView.Builder()
            .setCompanionModel(vastModel.companionAdModel)
            .setListener(this)
            .build(context);
    // Covers the whole view and stays hidden until the Completed state shows it.
    if (companionView != null) {
      addView(companionView, new RelativeLayoutParams()
              .setWidth(LayoutParams.MATCH_PARENT)
              .setHeight(LayoutParams.MATCH_PARENT)
              .build());
      companionView.hide();
    }

    buttonPanelView = new ButtonPanelView.Builder()
            .setMediaModel(vastModel.mediaModel)
            .setCloseEnabled(closable)
            .setCloseClickListener(this)
            .setInfoClickListener(this)
            .setPlayClickListener(this)
            .setReplayClickListener(this)
            .build(context);
    buttonPanelView.setId(R.id.avo_video_vast_button_panel_view);
    // Added last, so the panel sits above the icon and companion layers.
    addView(buttonPanelView, new FrameLayoutParams()
            .setWidth(LayoutParams.MATCH_PARENT)
            .setHeight(LayoutParams.MATCH_PARENT)
            .setGravity(Gravity.BOTTOM)
            .build());

    // Kept invisible until a tap on the surface calls onClick; that listener is only attached once
    // the Prepared state arrives.
    buttonPanelView.setVisibility(INVISIBLE);
  }

  @Override
  public void clear() {
    super.clear();

    // Dropping the listener after the base cleanup stops any later events from reaching the host.
    listener = null;
  }

  @Override
  public void companionClicked(@NonNull final String clickThroughUrl) {
    // The URL is opened before tracking, and the listener is told last.
    tryOpenUrl(clickThroughUrl);
    eventTracker.companionClick();

    if (listener != null) {
      listener.onClick();
    }
  }

  @Override
  public void failedToLoadCompanion() {
    // VAST error code: companion resource could not be loaded
    eventTracker.error(603);
  }

  @Override
  @Nullable
  protected Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
    // A fresh callbacks object is returned on each call, so its paused flag starts false every
    // time.
    return new LifecycleCallbacks();
  }

  @Override
  public void iconClicked(@NonNull final String clickThroughUrl) {
    tryOpenUrl(clickThroughUrl);
    eventTracker.iconClick();

    if (listener != null) {
      listener.onClick();
    }
  }

  @Override
  public void iconShown() {
    eventTracker.iconImpression();
  }

  @Override
  protected void onAdjustVideoSurfaceSize(final int width, final int height) {
    // Re-centres the surface at the size the base class computed, keeping the video in the middle
    // of the view.
    surfaceView.setLayoutParams(new RelativeLayoutParams()
            .setHeight(height)
            .setWidth(width)
            .addRule(RelativeLayout.CENTER_IN_PARENT)
            .build());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public void onClick(@NonNull final View v) {
    // Tapping the video only reveals the panel; it does not pause or resume playback.
    buttonPanelView.show();
  }

  @Override
  public void onCloseClicked() {
    final long progress = vastPlayer.getCurrentPosition();
    final long duration = vastPlayer.getDuration();

    // A close before the end also counts as a skip: for example, closing at 4000 of 15000 ms
    // reports skip then close, while closing at 15000 of 15000 reports only close.
    if (progress < duration) {
      eventTracker.skip(progress, duration);
    }

    eventTracker.close(progress, duration);

    if (listener != null) {
      listener.onClosed();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Both optional views are released when the player leaves the window.
    if (companionView != null) {
      companionView.destroy();
    }

    if (iconView != null) {
      iconView.destroy();
    }
  }

  @Override
  public void onInfoClicked(@NonNull final String clickThroughUrl) {
    tryOpenUrl(clickThroughUrl);
    // Unlike icon and companion clicks, a video click is tracked with the current position and
    // duration.
    eventTracker.click(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());

    if (listener != null) {
      listener.onClick();
    }
  }

  @Override
  public void onPauseClicked() {
    vastPlayer.pause();
  }

  @Override
  public void onPlayClicked() {
    vastPlayer.start();
  }

  @Override
  public void onReplayClicked() {
    vastPlayer.replay();
  }

  @Override
  public void onVideoProgressChanged(final long progress, final long duration) {
    super.onVideoProgressChanged(progress, duration);
    if (iconView != null) {
      // The icon shows or hides according to the playback position on every progress update.
      iconView.adjustVisibility(progress);
    }
  }

  @Override
  public void proceed(@NonNull final VastPlayerState.Completed state) {
    super.proceed(state);

    // The panel switches to its completed mode, and the icon gives way to the companion if one
    // exists.
    buttonPanelView.completed();

    if (iconView != null) {
      iconView.hide();
    }
    if (companionView != null) {
      companionView.show();
      // A companion impression is only reported when there is a companion to show.
      eventTracker.companionImpression();
    }

    if (listener != null) {
      listener.onCompleted();
    }
  }

  @Override
  public void proceed(@NonNull final VastPlayerState.Error state) {
    super.proceed(state);

    if (listener != null) {
      listener.onError();
    }
  }

  @Override
  public void proceed(@NonNull final VastPlayerState.Loading state) {
    // The surface stops accepting taps while loading; Prepared attaches the listener again.
    surfaceView.setOnClickListener(null);

    progressBar.setVisibility(VISIBLE);
    buttonPanelView.hide();

    if (iconView != null) {
      iconView.hide();
    }
    if (companionView != null) {
      companionView.hide();
    }
  }

  @Override
  public void proceed(@NonNull final VastPlayerState.Paused state) {
    super.proceed(state);

    buttonPanelView.paused();
  }

  @Override
  public void proceed(@NonNull final VastPlayerState.Playing state) {
    super.proceed(state);

    // The spinner is removed for good once playback starts, and any icon or companion overlay is
    // hidden.
    progressBar.setVisibility(GONE);
    buttonPanelView.playing();
    if (iconView != null) {
      iconView.hide();
    }
    if (companionView != null) {
      companionView.hide();
    }

    if (listener != null) {
      listener.onStarted();
    }
  }

  @Override
  public void proceed(@NonNull final VastPlayerState.Prepared state) {
    super.proceed(state);

    // From this point, taps on the video reveal the button panel.
    surfaceView.setOnClickListener(this);

    // Playback is set to full volume as soon as the media is prepared.
    vastPlayer.setVolume(1f);
  }

  @Override
  public void setListener(@Nullable final VideoAdPlayerViewListener listener) {
    this.listener = listener;
  }

  /**
   * Opens the specified URL in browser
   *
   * @param url the url to be opened
   */
  private void tryOpenUrl(@Nullable final String url) {
    // A null or empty URL does nothing, so callers can pass model values without checking them.
    if (!TextUtils.isEmpty(url)) {
      // NEW_TASK is set because getContext() need not be an Activity, and starting an activity
      // from any other context requires that flag.
      final Intent intent = new Intent(Intent.ACTION_VIEW)
              .setData(Uri.parse(url))
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      try {
        getContext().startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // When nothing can handle the intent, the failure is logged instead of thrown, so the
        // click is still tracked.
        VASTLog.e("Cannot open " + intent.toUri(0));
      }
    }
  }


  /**
   * Keeps playback tied to the host activity: it pauses with the activity and restarts on resume
   * unless the video was already paused.
   */
  private class LifecycleCallbacks extends ActivityLifecycleCallbacksAdapter {

    /**
     * Whether the player was paused before the activity paused; it is false until the first
     * onActivityPaused.
     */
    private boolean paused;

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
      if (!paused) {
        vastPlayer.start();
      }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
      // The flag is read before pause() is called; reading it afterwards would always give true,
      // and playback would never resume.
      paused = vastPlayer.isPaused();
      vastPlayer.pause();
    }
  }

  public interface Listener {

    void onStarted();

    void onCompleted();

    void onError();

    void onClosed();

    void onClick();
  }
}
