package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.belbelix.sdk.vast.player.VastPlayerState.Completed;
import com.belbelix.sdk.vast.player.VastPlayerState.End;
import com.belbelix.sdk.vast.player.VastPlayerState.Error;
import com.belbelix.sdk.vast.player.VastPlayerState.Idle;
import com.belbelix.sdk.vast.player.VastPlayerState.Loading;
import com.belbelix.sdk.vast.player.VastPlayerState.Paused;
import com.belbelix.sdk.vast.player.VastPlayerState.Playing;
import com.belbelix.sdk.vast.player.VastPlayerState.Prepared;
import com.belbelix.sdk.vast.util.VASTLog;

/**
 * Implementation of {@link VideoPlayer.Listener}
 * This class, is responsible to map states which are exposed through {@link VideoPlayer.Listener} to
 * Vast specific states {@link VastPlayerState}
 */
public class VastPlayer implements VideoPlayer.Listener {

    public interface VideoProgressChangeListener {

        void onVideoProgressChanged(long currentPosition, long duration);
    }

    public interface VideoSizeChangeListener {

        void onVideoSizeChanged(int width, int height);
    }

    public interface StateChangeListener {

        void proceed(@NonNull Error state);

        void proceed(@NonNull Loading state);

        void proceed(@NonNull Prepared state);

        void proceed(@NonNull Paused state);

        void proceed(@NonNull Playing state);

        void proceed(@NonNull Completed state);
    }

    @NonNull
    private final PlayerFactory playerFactory;

    @NonNull
    private final TinyScheduler tinyScheduler;

    @NonNull
    private final VastPlayerStateValidator stateValidator;

    @NonNull
    private final SurfaceListener surfaceListener = new SurfaceListener();

    @NonNull
    private VastPlayerState state = new Idle();

    @Nullable
    @VisibleForTesting
    VideoPlayer player;

    @Nullable
    private StateChangeListener stateChangeListener;

    @Nullable
    @VisibleForTesting
    Surface surface;

    @Nullable
    @VisibleForTesting
    Uri uri;

    @Nullable
    private VideoSizeChangeListener videoSizeChangeListener;

    private boolean playWhenReady;

    @NonNull
    public static VastPlayer buildDefault(@NonNull Context context) {

        return new VastPlayer(
                new PlayerFactory(context),
                new TinyScheduler(new Handler(Looper.getMainLooper())),
                new VastPlayerStateValidator()
        );
    }

    public VastPlayer(@NonNull PlayerFactory playerFactory,
                      @NonNull TinyScheduler tinyScheduler,
                      @NonNull VastPlayerStateValidator stateValidator) {

        this.playerFactory = playerFactory;
        this.tinyScheduler = tinyScheduler;
        this.stateValidator = stateValidator;
    }

    /**
     * Sets the state before notifying, so a listener that reads or changes this player from its
     * callback sees the new state. With no listener the change is silent.
     */
    private void changeState(@NonNull final VastPlayerState nextState) {

        state = nextState;
        if (stateChangeListener != null) {
            state.accept(stateChangeListener);
        }
    }

    /**
     * Maps a playback error type to a VAST error code.
     */
    private int getVastErrorType(final int playbackErrorType) {

        // Only playback error types 0, 1 and 2 have their own VAST code; any other value,
        // including negatives, falls through to 900.
        switch (playbackErrorType) {
            case 0:
                return 401;
            case 1:
                return 405;
            case 2:
                return 402;
            default:
                return 900;
        }
    }

    private void setSurfaceInternal(@Nullable Surface nextSurface) {

        // Releases the old surface only when it is being replaced by a different one, so passing
        // the same surface again does not release the surface still in use.
        if (surface != null && surface != nextSurface) {
            surface.release();
        }
        this.surface = nextSurface;
        // Passed through even when null, so the player lets go of a destroyed surface; without a
        // player, as after release(), a destroyed surface builds none.
        if (player != null || surface != null) {
            getPlayer().setSurface(surface);
        }
    }

    /**
     * Called whenever a uri or a surface arrives, in either order. A start() request that was
     * deferred for lack of either is replayed once; otherwise it tries to prepare, which itself
     * waits until both are present.
     */
    private void tryToPrepareOrStart() {

        if (playWhenReady) {
            // Cleared before start() so the request runs only once; if start() defers again, it
            // sets the flag back.
            playWhenReady = false;
            start();
        } else {
            prepare();
        }
    }

    // === VideoPlayer methods ===

    /**
     * Invokes {@link VideoPlayer#getCurrentPosition()} and returns its returning.
     * Valid state: Idle, Loading, Prepared, Playing, Paused, Completed.
     * In any other state it returns 0.
     */
    @IntRange(from = 0)
    public long getCurrentPosition() {

        if (!stateValidator.isValidToCallGetCurrentPosition(state)) {
            return 0;
        }
        return getPlayer().getCurrentPosition();
    }

    /**
     * Invokes {@link VideoPlayer#getDuration()} and returns its returning.
     * Valid state: Prepared, Playing, Paused, Completed.
     * In any other state it returns -1.
     */
    @IntRange(from = -1)
    public long getDuration() {

        if (!stateValidator.isValidToCallGetDuration(state)) {
            return -1;
        }
        return getPlayer().getDuration();
    }

    /**
     * Invokes {@link VideoPlayer#getVolume()} and returns its returning.
     */
    @FloatRange(from = 0f, to = 1f)
    public float getVolume() {

        return getPlayer().getVolume();
    }

    /**
     * Creates the player lazily on first use and registers this object as its listener. After
     * release() the next call builds a fresh player.
     */
    @VisibleForTesting
    @NonNull
    VideoPlayer getPlayer() {

        if (player == null) {
            player = playerFactory.createPlayer();
            player.setListener(this);
        }
        return player;
    }

    /**
     * Invokes {@link VideoPlayer#pause()}
     * Valid state: Playing, Paused, Completed.
     * In any other state it does nothing.
     */
    @UiThread
    public void pause() {

        if (!stateValidator.isValidToCallPause(state)) {
            return;
        }
        // Stops progress ticks before pausing so no position update arrives after the Paused
        // state.
        tinyScheduler.stop();
        getPlayer().pause();
        changeState(new Paused());
    }

    /**
     * Invokes {@link VideoPlayer#prepare()}.
     * Valid state: Loading.
     * In any other state it does nothing.
     */
    @VisibleForTesting
    void prepare() {

        // Quietly waits until the state is Loading and both the uri and the surface are set; the
        // surface callback calls this again later.
        if (!stateValidator.isValidToCallPrepare(state) || uri == null || surface == null) {
            return;
        }
        final VideoPlayer videoPlayer = this.getPlayer();
        // Resets before setting the uri so a player that prepared earlier can prepare again.
        videoPlayer.reset();
        videoPlayer.setVideoUri(uri);
        videoPlayer.prepare();
    }

    /**
     * Invokes {@link VideoPlayer#release()}
     */
    @UiThread
    public void release() {

        // Releases the player and drops both listeners before moving to End. Because the state
        // listener is already null, no End callback is delivered.
        if (player != null) {
            player.release();
            player = null;
        }
        tinyScheduler.destroy();
        stateChangeListener = null;
        videoSizeChangeListener = null;
        changeState(new End());
    }

    /**
     * Invokes {@link VideoPlayer#seekTo(long)} with time equals to 0.
     */
    @UiThread
    public void replay() {

        // Both calls check the state, so in Idle, Loading, Error or End this does nothing.
        seekTo(0);
        start();
    }

    /**
     * Invokes {@link VideoPlayer#seekTo(long)}
     * Valid state: Prepared, Playing, Paused, Completed.
     * In any other state it does nothing.
     *
     * @param millis the offset in milliseconds from the start to seek to
     */
    @UiThread
    public void seekTo(@IntRange(from = 0) final long millis) {

        if (!stateValidator.isValidToCallSeekTo(state)) {
            return;
        }
        getPlayer().seekTo(millis);
    }

    @UiThread
    public void setProgressChangeListener(@Nullable final VideoProgressChangeListener progressChangeListener) {

        // Replaces any earlier progress listener. A null listener still installs a tick handler
        // that does nothing.
        tinyScheduler.setListener(new TinyScheduler.Listener() {

            @Override
            public void onTick() {
                if (progressChangeListener != null) {
                    progressChangeListener.onVideoProgressChanged(getCurrentPosition(), getDuration());
                }
            }
        });
    }

    /**
     * Sets the state listener
     *
     * @param stateChangeListener the {@link StateChangeListener}
     */
    @UiThread
    public void setStateChangeListener(@Nullable final StateChangeListener stateChangeListener) {

        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Sets {@link SurfaceListener} as {@link android.view.SurfaceHolder.Callback} to the given
     * surface view
     *
     * @param surfaceView the given surface view
     */
    @UiThread
    public void setSurfaceView(@NonNull SurfaceView surfaceView) {

        surfaceView.getHolder().addCallback(surfaceListener);
    }

    /**
     * Sets {@link SurfaceListener} as {@link TextureView.SurfaceTextureListener} to the given
     * view
     *
     * @param textureView the given view
     */
    @UiThread
    public void setTextureView(@NonNull TextureView textureView) {

        textureView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Invokes {@link VideoPlayer#setVideoUri(Uri)}
     * and either {@link #state} changes to Loading or Error if the uri is not valid
     */
    @UiThread
    public void setUri(@Nullable Uri uri) {

        // A null uri is reported as VAST error 401, the same code that playback error type 0 maps
        // to.
        if (uri == null) {
            VASTLog.e("VAST video URI is null");
            changeState(new Error(401));
        } else {
            this.uri = uri;
            changeState(new Loading());
            tryToPrepareOrStart();
        }
    }

    @UiThread
    public void setVideoSizeChangeListener(@Nullable VideoSizeChangeListener videoSizeChangeListener) {

        this.videoSizeChangeListener = videoSizeChangeListener;
    }

    /**
     * Invokes {@link VideoPlayer#setVolume(float)}.
     * Valid state: Idle, Loading, Prepared, Playing, Paused, Completed
     * In any other state it does nothing.
     *
     * @param volume the volume to set, in the range of 0.0 (silence) and 1.0 (full volume)
     */
    @UiThread
    public void setVolume(@FloatRange(from = 0f, to = 1f) final float volume) {

        if (!stateValidator.isValidToCallSetVolume(state)) {
            return;
        }
        getPlayer().setVolume(volume);
    }

    /**
     * Invokes {@link VideoPlayer#start()}
     * Valid state: Prepared, Playing, Paused, Completed.
     * Otherwise, it does nothing.
     */
    @UiThread
    public void start() {

        if (!stateValidator.isValidToCallStart(state)) {
            return;
        }
        // When the uri or surface is missing, records the request and leaves the state as it is;
        // tryToPrepareOrStart() carries it out once both are present.
        if (uri == null || surface == null) {
            playWhenReady = true;
            return;
        }
        tinyScheduler.start();
        getPlayer().start();
        // The Playing state records whether playback resumed from Paused; isPaused() is read here
        // before the state changes.
        changeState(new Playing(isPaused()));
    }

    public boolean isPaused() {

        return VastPlayerStateValidator.isPaused(state);
    }

    @Override
    public void onError(@NonNull PlaybackException e) {

        tinyScheduler.stop();
        final int errorType = getVastErrorType(e.getPlaybackErrorType());
        changeState(new Error(errorType));
    }

    @Override
    public void onPlaybackCompleted() {

        tinyScheduler.stop();
        changeState(new Completed());
    }

    @Override
    public void onVideoPrepared() {

        changeState(new Prepared());
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

        if (videoSizeChangeListener != null) {
            videoSizeChangeListener.onVideoSizeChanged(width, height);
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback {

        // === TextureView.SurfaceTextureListener methods ===

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {

            // Wraps the texture in a new Surface. A later setSurfaceInternal call releases it,
            // because a different object is passed each time.
            setSurfaceInternal(new Surface(surface));
            tryToPrepareOrStart();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            // nothing to do
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {

            setSurfaceInternal(null);
            // Returning true tells the TextureView that it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            // nothing to do
        }

        // === SurfaceHolder.Callback methods ===

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {

            setSurfaceInternal(holder.getSurface());
            tryToPrepareOrStart();
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            // nothing to do
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            // The holder's surface is released here as well, because it differs from null.
            setSurfaceInternal(null);
        }
    }
}
