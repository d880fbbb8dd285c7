/*
 * Shows a VAST ad's video inside a native ad and hands playback over to a fullscreen activity and
 * back. The constructor builds the layout: a container holds the video surface and a button panel,
 * and a progress bar sits centred above it. The proceed overloads react to player states by
 * toggling the spinner and panel, and by forwarding start, completion and error to the consumer
 * listener. The FullscreenState singleton carries the handoff. Its In part carries the model when
 * fullscreen opens. Its Out part carries position and volume back; it is written when the
 * fullscreen activity pauses and read when the inline view resumes. The Builder supplies the
 * starting PlaybackState.
 */
package com.belbelix.sdk.nativead.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.listeners.NativeAdVastPlayerViewListener;
import com.belbelix.sdk.utils.ContextUtils;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.player.ui.ActivityLifecycleCallbacksAdapter;
import com.belbelix.sdk.vast.player.ui.BaseVastPlayerView;
import com.belbelix.sdk.vast.player.ui.FrameLayoutParams;
import com.belbelix.sdk.vast.player.ui.RelativeLayoutParams;

/**
 * This class is designed to render a VAST model by utilizing {@link VastPlayer}. This class works
 * at first as normal view and occupies width and height of its parent. After that, if the fullscreen
 * button will be pressed it will launch the {@link FullscreenActivity} and pass it the reference
 * to this instance. In order to complete the fullscreen functionality it will pass current state of
 * playback and view settings (see {@link FullscreenState}).
 */
@SuppressLint("ViewConstructor")
public class NativeVastPlayerView extends BaseVastPlayerView<NativeAdVastPlayerViewListener>
        implements ButtonPanelView.OnReplayClickListener,
        ButtonPanelView.OnFullscreenClickListener, ButtonPanelView.OnSoundClickListener, View.OnClickListener, FullscreenCallback {

    /**
     * This is the reference to video widget
     */
    @NonNull
    private final View videoSurface;
    /**
     * Holds both the video surface and the button panel. It starts by matching this view, and
     * onAdjustVideoSurfaceSize later resizes it to the video's size, so the panel's bottom gravity
     * follows the video's bottom edge, not the view's.
     */
    @NonNull
    private final FrameLayout container;
    /**
     * This is the progress bar shown while the video is loading
     */
    @NonNull
    private final ProgressBar progressBar;
    /**
     * This is wrapper around several buttons - replay / fullscreen / sound
     */
    @NonNull
    private final ButtonPanelView buttonPanelView;
    /**
     * This is an instance of {@link NativeAdVastPlayerViewListener} that is responsible to proxy <br>
     * {@link NativeAdVastPlayerViewListener#onStarted()} / <br>
     * {@link NativeAdVastPlayerViewListener#onError()} / <br>
     * {@link NativeAdVastPlayerViewListener#onCompleted()} / <br>
     */
    @Nullable
    private NativeAdVastPlayerViewListener listener;

    /**
     * Starting position and volume, applied only when the player reports Prepared. The Builder
     * falls back to position 0 and volume 0, the same volume the sound-off button sets.
     */
    @NonNull
    private final PlaybackState playbackState;

    protected NativeVastPlayerView(@NonNull final Context context,
                                   @NonNull final VastModel model,
                                   @NonNull final VastPlayer player,
                                   @NonNull final EventTracker tracker,
                                   @NonNull final PlaybackState playbackState) {
        super(context, model, player, tracker);
        this.playbackState = playbackState;

        // API 24 and newer get a SurfaceView, older versions a TextureView. The instanceof check
        // below passes whichever one was made to the matching player setter.
        videoSurface = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new SurfaceView(context) : new TextureView(context);
        videoSurface.setId(R.id.avo_nativead_vast_surface_view);
        if (videoSurface instanceof SurfaceView) {
            player.setSurfaceView((SurfaceView) videoSurface);
        } else {
            player.setTextureView((TextureView) videoSurface);
        }

        // create a container that will wrap surface view of video player
        container = new FrameLayout(context);
        // Until the first size adjustment the container fills this view. Because it is centred,
        // the video stays centred after the container shrinks to the video's size.
        addView(container,
                new RelativeLayoutParams()
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .addRule(RelativeLayout.CENTER_IN_PARENT)
                        .build());
        // put the surface view in the previously created container
        container.addView(videoSurface,
                new FrameLayoutParams()
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setGravity(Gravity.CENTER)
                        .build());

        progressBar = new ProgressBar(context);
        progressBar.setId(R.id.avo_nativead_vast_progress_view);
        // Added after the container, so it is drawn on top of the video.
        addView(progressBar, new RelativeLayoutParams()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT)
                .build());

        buttonPanelView = new ButtonPanelView.Builder()
                .setFullscreenClickListener(this)
                .setReplayClickListener(this)
                .setSoundClickListener(this)
                .build(context);
        buttonPanelView.setId(R.id.avo_nativead_vast_button_panel_view);
        final ViewGroup.LayoutParams params = new FrameLayoutParams()
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setGravity(Gravity.BOTTOM)
                .build();
        // The panel lives in the container rather than in this view, so it covers only the video
        // area. It starts invisible and appears at the Playing state or when the surface is
        // tapped.
        container.addView(buttonPanelView, params);
        buttonPanelView.setVisibility(View.INVISIBLE);
    }

    private boolean isFullscreen() {
        return ContextUtils.getActivity(getContext()) instanceof FullscreenActivity;
    }

    private boolean isSoundOn() {
        // Only an exact volume of 1.0 counts as on. After onSoundOffClicked the volume is 0.0 and
        // this returns false, and a value in between, such as 0.5, would also report off.
        return vastPlayer.getVolume() == 1.0F;
    }

    @Override
    protected int getBaseHeight() {
        // Inline, the base size is this view's own size, not the surface's, which shrinks with the
        // container to the video; it is 0 before the first layout pass, which resizes it again.
        if (isFullscreen()) {
            return super.getBaseHeight();
        } else {
            return getHeight();
        }
    }

    @Override
    protected int getBaseWidth() {
        // Same rule as getBaseHeight: the view's own width inline, the base class's width in
        // fullscreen.
        if (isFullscreen()) {
            return super.getBaseWidth();
        } else {
            return getWidth();
        }
    }

    @Nullable
    @Override
    protected Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        // Returns a new callbacks object on each call. It pauses and resumes the player with the
        // host activity and moves the fullscreen snapshot across.
        return new LifecycleCallbacks();
    }

    @Override
    protected void onAdjustVideoSurfaceSize(final int width, final int height) {
        // Only the container is resized. The surface and panel inside it match their parent, so
        // both take the computed width and height, centred in this view.
        container.setLayoutParams(new RelativeLayoutParams()
                .setHeight(height)
                .setWidth(width)
                .addRule(RelativeLayout.CENTER_IN_PARENT).build());
    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the surface only shows the panel. The surface listener is attached at Prepared
        // and removed at Loading, so taps before preparation do nothing.
        buttonPanelView.show();
    }

    @Override
    public void onCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onFullscreenOffClicked() {
        // Leaving fullscreen finishes the fullscreen activity that hosts this view. Inline, this
        // click is ignored.
        if (isFullscreen()) {
            final Activity activity = ContextUtils.getActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onFullscreenOnClicked() {
        // Without a model there is nothing to pass to the fullscreen activity, so the click is
        // dropped.
        final VastModel vastModel = getVastModel();
        if (vastModel == null) {
            return;
        }
        final Activity activity = ContextUtils.getActivity(getContext());
        if (activity != null) {
            final FullscreenState.In in = new FullscreenState.In.Builder()
                    .build(vastModel);
            // The model travels through the singleton, while position, volume and this view as
            // callback go straight to start. In is stored before start is called, so it is already
            // in place when the launch begins.
            FullscreenState.getInstance().setIn(in);
            FullscreenActivity.start(activity, vastPlayer.getCurrentPosition(), vastPlayer.getVolume(), this);
        }
    }

    @Override
    public void onReplayClicked() {
        vastPlayer.replay();
    }

    @Override
    public void onSoundOffClicked() {
        vastPlayer.setVolume(0.0F);
        // The icon is refreshed from the player's actual volume, not from the click, so icon and
        // player stay in step.
        buttonPanelView.adjustSoundButton(isSoundOn());
    }

    @Override
    public void onSoundOnClicked() {
        vastPlayer.setVolume(1.0F);
        buttonPanelView.adjustSoundButton(isSoundOn());
    }

    @Override
    public void onStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Prepared state) {
        // Saved position and volume are applied before the base class handles Prepared. From this
        // point the surface accepts taps.
        vastPlayer.seekTo(playbackState.position);
        vastPlayer.setVolume(playbackState.volume);
        videoSurface.setOnClickListener(this);
        super.proceed(state);
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Loading state) {
        // Detaching the surface listener means a tap during loading cannot bring the hidden panel
        // back.
        progressBar.setVisibility(View.VISIBLE);
        buttonPanelView.hide();
        videoSurface.setOnClickListener(null);
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Playing state) {
        super.proceed(state);
        progressBar.setVisibility(View.GONE);
        // The panel's layout depends on the current sound state and on whether this view is hosted
        // by the fullscreen activity.
        buttonPanelView.playing(isSoundOn(), isFullscreen());
        if (listener != null) {
            // propagate the event to consumer's listener
            listener.onStarted();
        }
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Completed state) {
        super.proceed(state);
        // The panel switches to its completed layout, keeping the current sound state.
        buttonPanelView.completed(isSoundOn());
        if (listener != null) {
            // propagate the event to consumer's listener
            listener.onCompleted();
        }
    }

    @Override
    public void proceed(@NonNull VastPlayerState.Error state) {
        super.proceed(state);
        if (listener != null) {
            // propagate the event to consumer's listener
            listener.onError();
        }
    }

    @Override
    public void setListener(@Nullable final NativeAdVastPlayerViewListener listener) {
        this.listener = listener;
    }

    /**
     * This class is the handle in order to handle lifecycle events and proper render {@link VastPlayer}
     * in {@link FullscreenActivity}
     */
    private class LifecycleCallbacks extends ActivityLifecycleCallbacksAdapter {
        @Override
        public void onActivityPaused(@NonNull final Activity activity) {
            // Pausing always stops playback. If this view sits in the fullscreen activity,
            // position and volume are captured into Out for the inline view to pick up.
            vastPlayer.pause();
            if (isFullscreen()) {
                FullscreenState.getInstance()
                        .setOut(new FullscreenState.Out.Builder().build(vastPlayer));
            }
        }

        @Override
        public void onActivityResumed(@NonNull final Activity activity) {
            if (!isFullscreen()) {
                // An inline resume consumes a pending snapshot and then clears it, so it is
                // applied only once. For example, leaving fullscreen at position 12000 resumes
                // inline at 12000.
                final FullscreenState.Out out = FullscreenState.getInstance().getOut();
                if (out != null) {
                    vastPlayer.seekTo(out.position);
                    vastPlayer.setVolume(out.volume);

                    FullscreenState.getInstance().setOut(null);
                }
            }
            // Start runs on every resume, whether or not a snapshot was found.
            vastPlayer.start();
        }
    }

    public static class Builder extends BaseVastPlayerView.Builder<Builder, NativeVastPlayerView> {

        @NonNull
        private static final PlaybackState DEFAULT_PLAYBACK_STATE = new PlaybackState(0L, 0f);

        @Nullable
        private PlaybackState playbackState;

        @Nullable
        @Override
        protected NativeVastPlayerView create(@NonNull Context context,
                                              @NonNull VastModel model,
                                              @NonNull VastPlayer vastPlayer,
                                              @NonNull EventTracker eventTracker) {
            // DEFAULT_PLAYBACK_STATE is used when no state was set or when it was set to null.
            final NativeVastPlayerView view = new NativeVastPlayerView(context, model, vastPlayer,
                    eventTracker, playbackState != null ? playbackState : DEFAULT_PLAYBACK_STATE);
            view.setId(R.id.avo_nativead_vast_player_view);
            view.setBackgroundColor(Color.TRANSPARENT);
            return view;
        }

        @NonNull
        @Override
        protected Builder self() {
            return this;
        }

        @NonNull
        public Builder setPlaybackState(@Nullable PlaybackState playbackState) {
            this.playbackState = playbackState;
            return this;
        }
    }

}
