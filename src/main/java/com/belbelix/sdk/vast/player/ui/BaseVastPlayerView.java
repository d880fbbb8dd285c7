/*
 * Hosts a VAST video player in a RelativeLayout and wires it to the view's lifecycle. On attach it
 * registers activity callbacks, subscribes to the player's state, size and progress events, and
 * asks the URI extractor for the media URI, which it hands to the player. Once the player reports
 * Prepared, a visibility tracker is created, and its visible and invisible callbacks start and
 * pause playback; they pass through a decorator that drops repeats. The activity's pause and
 * resume stop and resume the tracker, and player states and progress are forwarded to the event
 * tracker. Video size changes become a fitted surface size for subclasses, and detaching releases
 * the tracker and the player.
 */
package com.belbelix.sdk.vast.player.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mediation.HierarchyVisibilityChecker;
import com.belbelix.sdk.mediation.ViewVisibilityTracker;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.utils.ContextUtils;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

/**
 * This is an abstract view used for playing vast videos.
 * <p>
 * Subclasses must implement {@link #onAdjustVideoSurfaceSize(int, int)} for adjusting
 * player's surface view size
 * <p>
 * Once the player is prepared, playback is started and paused according to the view's
 * visibility, tracked via {@link ViewVisibilityTracker} with {@link #VISIBILITY_OPTIONS}
 * and {@link #VISIBILITY_CHECKER}
 */
public abstract class BaseVastPlayerView<T> extends RelativeLayout implements VideoPlayerViewProxy<T>,
        VastPlayer.StateChangeListener, VastPlayer.VideoSizeChangeListener,
        VastPlayer.VideoProgressChangeListener, ViewVisibilityTracker.Listener,
        UriExtractor.Listener {

    //---------------------------------------------------------
    // Fields
    //---------------------------------------------------------
    @NonNull
    private static final VisibilityChecker VISIBILITY_CHECKER = new HierarchyVisibilityChecker();

    @NonNull
    private static final VisibilityOptions VISIBILITY_OPTIONS = new VisibilityOptions(50);

    /**
     * Created anew on each Prepared state and destroyed by clear(), so it is null before
     * preparation and after detach; the activity callbacks check it before use.
     */
    @Nullable
    private ViewVisibilityTracker visibilityTracker;
    /**
     * The wrapper registered on the Application while attached; the same instance is passed to
     * unregister on detach.
     */
    @Nullable
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Owns the model for the view's life; its model is replaced when a media download finishes, so
     * getVastModel reads through it rather than keeping the constructor's model.
     */
    @NonNull
    private final UriExtractor uriExtractor;
    @NonNull
    protected final EventTracker eventTracker;
    @NonNull
    protected final VastPlayer vastPlayer;

    /**
     * Video height divided by width; it stays 0 until the first size callback, and while it is 0
     * or negative calculateVideoSurfaceSize does nothing.
     */
    private double videoAspectRatio;

    //---------------------------------------------------------
    // Ctor
    //---------------------------------------------------------
    protected BaseVastPlayerView(@NonNull final Context context,
                                 @NonNull final VastModel vastModel,
                                 @NonNull final VastPlayer vastPlayer,
                                 @NonNull final EventTracker eventTracker) {
        super(context);

        this.eventTracker = eventTracker;
        this.vastPlayer = vastPlayer;
        // Only created here; URI extraction is not started until onAttachedToWindow.
        this.uriExtractor = new UriExtractor(context, vastModel);
    }

    // ---------------------------------------------------------
    // Abstract methods
    // ---------------------------------------------------------

    /**
     * Adjust video surface view according the given width & height values
     *
     * @param width  the expected width
     * @param height the expected height
     */
    protected abstract void onAdjustVideoSurfaceSize(int width, int height);

    //---------------------------------------------------------
    // Player callbacks
    //---------------------------------------------------------

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Stored as height over width, e.g. 1920x1080 gives 0.5625, then applied at once so a size
        // reported after layout still resizes the surface.
        videoAspectRatio = ((double) height / width);

        calculateVideoSurfaceSize();
    }

    @Override
    public void onUriReady(@Nullable Uri uri) {
        // The URI is posted on the main thread by the extractor and is null when the media model
        // is missing, has a load error, or is loaded with an empty path; it is passed on as is.
        vastPlayer.setUri(uri);
    }

    //---------------------------------------------------------
    // Android lifecycle
    //---------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        registerActivityLifecycleCallbacks();

        // Listeners are set before extraction starts, so the player can report states for the URI
        // it is about to receive.
        vastPlayer.setStateChangeListener(this);
        vastPlayer.setVideoSizeChangeListener(this);
        vastPlayer.setProgressChangeListener(this);

        uriExtractor.setListener(this);
        // The result arrives later on the main thread, either right away or after a media download
        // finishes.
        uriExtractor.getUriAsync();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rotation changes the display metrics used as the base size, so the fitted size is
        // recomputed.
        calculateVideoSurfaceSize();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        calculateVideoSurfaceSize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistered before clear() so activity pause and resume no longer reach a tracker that
        // is being destroyed.
        unregisterActivityLifecycleCallbacks();

        clear();
    }

    /**
     * Read once per attach when the wrapper is built, so a changed return value only takes effect
     * on the next attach.
     */
    @Nullable
    protected Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        // Hook for subclasses. A non-null value is notified of this view's activity's pause and
        // resume, before the default handling.
        return null;
    }

    /**
     * Also runs on every detach; subclasses overriding it must call through so the tracker is
     * destroyed and the player released.
     */
    @Override
    @CallSuper
    public void clear() {
        cleanVisibilityTracker();
        vastPlayer.release();
    }

    /**
     * Destroys the tracker, drops its listener and nulls the field; a second call finds null and
     * does nothing.
     */
    private void cleanVisibilityTracker() {
        if (visibilityTracker != null) {
            visibilityTracker.destroy();
            visibilityTracker.setListener(null);
            visibilityTracker = null;
        }
    }

    /**
     * Fits the video inside the base box while keeping its aspect ratio, then hands the size to
     * the subclass.
     */
    private void calculateVideoSurfaceSize() {
        if (videoAspectRatio <= 0)
            return;

        final int baseWidth = getBaseWidth();
        final int baseHeight = getBaseHeight();

        final int newWidth, newHeight;
        // With ratio 0.5625 and a 1080x2340 base, 1080*0.5625 is 607, which is less than 2340, so
        // the surface is 1080x607; with a 2340x1080 base, 1316 is not less than 1080, so the width
        // becomes (int)(1080/0.5625) = 1920 and the height 1080.
        if (baseHeight > (int) (baseWidth * videoAspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = baseWidth;
            newHeight = (int) (baseWidth * videoAspectRatio);
        } else {
            // limited by short height; restrict width
            newWidth = (int) (baseHeight / videoAspectRatio);
            newHeight = baseHeight;
        }

        onAdjustVideoSurfaceSize(newWidth, newHeight);
    }

    /**
     * Defaults to the whole display, not this view's own bounds; override it to fit against a
     * different box.
     */
    @Px
    protected int getBaseWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Px
    protected int getBaseHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressWarnings("deprecation")
    private void registerActivityLifecycleCallbacks() {
        // When the context does not resolve to an activity, nothing is registered and the view
        // gets no pause and resume handling.
        final Activity activity = ContextUtils.getActivity(getContext());
        if (activity != null) {
            // The subclass hook is wrapped so its callbacks are filtered to this view's activity
            // and run before the tracker is stopped or resumed.
            lifecycleCallbacks = new DefaultActivityCallbacks(getLifecycleCallbacks());
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @SuppressWarnings("deprecation")
    private void unregisterActivityLifecycleCallbacks() {
        final Activity activity = ContextUtils.getActivity(getContext());
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    public final ViewGroup getPlayerView() {
        // Final, so the view itself is always the player view handed out.
        return this;
    }

    //---------------------------------------------------------
    // Visibility tracking
    //---------------------------------------------------------

    @Override
    public void onViewVisible(@NonNull final View view) {
        // Reached through the decorator, which passes on only a change of visibility, so start and
        // pause are not repeated for the same state.
        vastPlayer.start();
    }

    @Override
    public void onViewInvisible(@NonNull final View view) {
        vastPlayer.pause();
    }

    @Nullable
    protected VastModel getVastModel() {
        return uriExtractor.getVastModel();
    }

    protected boolean isTargetActivity(@NonNull final Activity activity) {
        // Compared by reference against the activity that the view's context resolves to.
        return activity == ContextUtils.getActivity(getContext());
    }

    //---------------------------------------------------------
    // VideoProgressChangeListener
    //---------------------------------------------------------


    @Override
    @CallSuper
    public void onVideoProgressChanged(final long current, final long total) {
        // Ignores ticks with a negative position or a non-positive total, which also keeps the
        // division below from using zero.
        if (current < 0 || total <= 0) {
            return;
        }

        // The progress fraction times four, truncated: 3000 of 10000 ms gives 1.2, so 1 and
        // firstQuartile; at current == total the value is 4, so only progress is reported. Each
        // tick within a range calls its quartile method again.
        final int quartile = (int) ((current / (float) total) * 4);
        eventTracker.progress(current, total);
        if (quartile == 0) {
            eventTracker.start(current, total);
        } else if (quartile == 1) {
            eventTracker.firstQuartile(current, total);
        } else if (quartile == 2) {
            eventTracker.midPoint(current, total);
        } else if (quartile == 3) {
            eventTracker.thirdQuartile(current, total);
        }
    }

    //---------------------------------------------------------
    // StateChangeListener
    //---------------------------------------------------------

    @CallSuper
    @Override
    public void proceed(@NonNull final VastPlayerState.Error state) {
        // Reports the error code carried by the state.
        eventTracker.error(state.code);
    }

    @Override
    public void proceed(@NonNull final VastPlayerState.Loading state) {
        // no-op
    }

    @CallSuper
    @Override
    public void proceed(@NonNull final VastPlayerState.Prepared state) {
        final VastModel model = getVastModel();
        if (model != null && model.mediaModel != null) {
            // Error 202 is reported when the player duration differs from the duration the ad
            // declares by a second or more; a decoded length rarely matches to the millisecond.
            if (Math.abs(vastPlayer.getDuration() - model.mediaModel.expectedDurationMillis) >= 1000) {
                eventTracker.error(202);
            }
        }

        // A repeated Prepared destroys the earlier tracker first, so only one tracker drives
        // playback at a time.
        cleanVisibilityTracker();
        // from may return null, leaving no tracker and so no visibility-driven start of playback.
        visibilityTracker = ViewVisibilityTracker.from(this,
                VISIBILITY_OPTIONS,
                VISIBILITY_CHECKER);
        if (visibilityTracker != null) {
            visibilityTracker.setListener(new VisibilityTrackerListenerDecorator(this));
        }
    }

    @CallSuper
    @Override
    public void proceed(@NonNull final VastPlayerState.Playing state) {
        // resuming separates a resume after a pause from the first playback, which is reported as
        // the impression.
        if (state.resuming) {
            eventTracker.resume(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
        } else {
            eventTracker.impression(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
        }
    }

    @CallSuper
    @Override
    public void proceed(@NonNull final VastPlayerState.Paused state) {
        eventTracker.pause(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
    }

    @CallSuper
    @Override
    public void proceed(@NonNull final VastPlayerState.Completed state) {
        eventTracker.complete(vastPlayer.getCurrentPosition(), vastPlayer.getDuration());
    }

    /**
     * Self-typed builder: T is the concrete builder, so setters chain without casts, and R is the
     * view it makes; subclasses supply self() and create().
     */
    public static abstract class Builder<T extends Builder<T, R>, R extends BaseVastPlayerView> {

        //---------------------------------------------------------
        // Fields
        //---------------------------------------------------------
        @Nullable
        private VastModel vastModel;
        @Nullable
        private VastPlayer vastPlayer;
        @Nullable
        private EventTracker eventTracker;

        //---------------------------------------------------------
        // Ctor
        //---------------------------------------------------------
        protected Builder() {
        }

        // ---------------------------------------------------------
        // Setters
        // ---------------------------------------------------------
        @NonNull
        public T setVastModel(@Nullable final VastModel vastModel) {
            this.vastModel = vastModel;
            return self();
        }

        @NonNull
        public T setVastPlayer(@Nullable final VastPlayer vastPlayer) {
            this.vastPlayer = vastPlayer;
            return self();
        }

        @NonNull
        public T setTracker(@Nullable final EventTracker eventTracker) {
            this.eventTracker = eventTracker;
            return self();
        }

        // ---------------------------------------------------------
        // Getters / Setters for inheritance
        // ---------------------------------------------------------
        @NonNull
        protected abstract T self();

        @Nullable
        protected abstract R create(@NonNull final Context context,
                                    @NonNull final VastModel model,
                                    @NonNull final VastPlayer vastPlayer,
                                    @NonNull final EventTracker eventTracker);

        // ---------------------------------------------------------
        // Public methods
        // ---------------------------------------------------------
        @Nullable
        public R build(@NonNull final Context context) {
            final R videoPlayerView;
            // Returns null unless the model, player and tracker are all set and the model has a
            // media model; create is not called otherwise, and create itself may also return null.
            if (vastModel != null
                    && vastPlayer != null
                    && eventTracker != null
                    && vastModel.mediaModel != null) {
                videoPlayerView = create(context,
                        vastModel,
                        vastPlayer,
                        eventTracker);
            } else {
                videoPlayerView = null;
            }

            return videoPlayerView;
        }

    }

    /**
     * Application-wide lifecycle callbacks that pass only this view's activity pause and resume to
     * the subclass hook, then stop or resume the visibility tracker.
     */
    private class DefaultActivityCallbacks extends ActivityLifecycleCallbacksAdapter {

        @Nullable
        private final Application.ActivityLifecycleCallbacks decorated;

        private DefaultActivityCallbacks(@Nullable final Application.ActivityLifecycleCallbacks decorated) {
            this.decorated = decorated;
        }

        @Override
        public void onActivityPaused(@NonNull final Activity activity) {
            // The callbacks are registered on the Application, so they fire for every activity.
            // Only this view's activity is passed on and drives the tracker.
            if (decorated != null && isTargetActivity(activity)) {
                decorated.onActivityPaused(activity);
            }

            if (isTargetActivity(activity)
                    && visibilityTracker != null) {
                visibilityTracker.stop();
            }
        }

        @Override
        public void onActivityResumed(@NonNull final Activity activity) {
            if (decorated != null && isTargetActivity(activity)) {
                decorated.onActivityResumed(activity);
            }

            // Resume restarts the tracking stopped at pause; before Prepared there is no tracker
            // and nothing happens.
            if (isTargetActivity(activity)
                    && visibilityTracker != null) {
                visibilityTracker.resume();
            }
        }
    }
}
