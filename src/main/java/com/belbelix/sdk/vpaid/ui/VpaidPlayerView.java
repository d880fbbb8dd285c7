/*
 * Hosts a VPAID ad inside a FrameLayout and ties the view's attach and detach lifecycle to a
 * VpaidPlayer, a JavaScript interface, an event tracker, a visibility tracker and optional
 * activity callbacks. On attach it registers for activity events, subscribes the tracker and
 * creates the visibility tracker. If that tracker cannot be created it reports an error. Otherwise
 * it becomes the player's state listener, hands the player this view, prepares it and shows a
 * centred progress bar. Player state codes then drive initAd, startAd and the listener callbacks.
 * Activity and visibility events both pause and resume the ad, and detaching runs clear to tear
 * everything down.
 */
package com.belbelix.sdk.vpaid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belbelix.sdk.mediation.HierarchyVisibilityChecker;
import com.belbelix.sdk.mediation.ViewVisibilityTracker;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.utils.ContextUtils;
import com.belbelix.sdk.vast.VideoAdPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vpaid.CreativeParams;
import com.belbelix.sdk.vpaid.VpaidEventTrackerWrapper;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.listeners.PlayerStateListener;
import com.belbelix.sdk.vpaid.listeners.ViewModeChangeListener;
import com.belbelix.sdk.vpaid.player.VpaidPlayer;
import com.belbelix.sdk.vpaid.ui.listeners.PauseResumeLifecycleCallbacksListener;

@SuppressLint("ViewConstructor")
public class VpaidPlayerView extends FrameLayout implements VideoPlayerViewProxy<VideoAdPlayerViewListener>,
        PauseResumeLifecycleCallbacksListener, ViewVisibilityTracker.Listener, ViewModeChangeListener, PlayerStateListener {

    /**
     * Passed as the bitrate in the CreativeParams built for initAd.
     */
    private static final int DEFAULT_BITRATE = 720;

    /**
     * A JavaScript object literal inserted unquoted as the last initAd argument. Its slots are
     * looked up by the element ids avosdk-slot and avosdk-videoslot, so the loaded player page
     * needs elements with those ids.
     */
    @NonNull
    private static final String ENVIRONMENT_VARS =
            "{ " +
                    "slot: document.getElementById('avosdk-slot'), " +
                    "videoSlot: document.getElementById('avosdk-videoslot'), " +
                    "videoSlotCanAutoPlay: true" +
                    " }";

    /**
     * Shared by every instance and passed to ViewVisibilityTracker.from on each attach.
     */
    @NonNull
    private static final VisibilityChecker VISIBILITY_CHECKER = new HierarchyVisibilityChecker();

    /**
     * Shared options passed with the checker when the visibility tracker is created.
     */
    @NonNull
    private static final VisibilityOptions VISIBILITY_OPTIONS = new VisibilityOptions(50);

    /**
     * Added centred on attach and hidden once state 4 is reached.
     */
    @NonNull
    private final ProgressBar progressBar;

    /**
     * Its mediaModel.adParameters, when present, supplies the creative data for initAd.
     */
    @NonNull
    protected final VastModel vastModel;

    @NonNull
    private final VpaidEventTrackerWrapper eventTracker;

    @NonNull
    private VpaidPlayer vpaidPlayer;

    @NonNull
    private final VpaidJavascriptInterface vpaidJavascriptInterface;

    @Nullable
    private VideoAdPlayerViewListener listener;

    /**
     * Null before attach, after clear, or when ViewVisibilityTracker.from returned null. Every use
     * checks for null.
     */
    @Nullable
    private ViewVisibilityTracker visibilityTracker;

    /**
     * When null, no activity pause or resume events reach this view.
     */
    @Nullable
    private final SimpleActivityCallbacks lifecycleCallbacks;

    // Will be always fullscreen
    private String viewMode = "fullscreen";

    /**
     * Package-private. Callers go through Builder, which returns null instead of constructing with
     * a missing required part.
     */
    VpaidPlayerView(@NonNull Context context,
                    @NonNull VastModel vastModel,
                    @NonNull VpaidEventTrackerWrapper eventTracker,
                    @NonNull VpaidPlayer vpaidPlayer,
                    @NonNull VpaidJavascriptInterface javascriptInterface,
                    @NonNull ProgressBar progressBar,
                    @Nullable SimpleActivityCallbacks lifecycleCallbacks) {
        super(context);
        this.vastModel = vastModel;
        this.eventTracker = eventTracker;
        this.vpaidPlayer = vpaidPlayer;
        this.vpaidJavascriptInterface = javascriptInterface;
        this.progressBar = progressBar;
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    /**
     * The tracker is destroyed, its listener detached and the field cleared, so later visibility
     * events are not delivered and a second call does nothing.
     */
    private void destroyVisibilityTracker() {
        if (visibilityTracker != null) {
            visibilityTracker.destroy();
            visibilityTracker.setListener(null);
            visibilityTracker = null;
        }
    }

    /**
     * Registers only when callbacks were supplied and the context resolves to an Activity.
     * Registration is on the Application, so the callbacks object sees every activity's events and
     * filters them itself.
     */
    private void registerActivityLifecycleCallbacks() {
        if (lifecycleCallbacks != null) {
            Activity activity = ContextUtils.getActivity(getContext());
            if (activity != null) {
                lifecycleCallbacks.setPauseResumeLifecycleCallbacksListener(this);
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * Mirrors registration. The listener is cleared before unregistering so a callback already in
     * flight reaches no one.
     */
    private void unregisterActivityLifecycleCallbacks() {
        if (lifecycleCallbacks != null) {
            Activity activity = ContextUtils.getActivity(getContext());
            if (activity != null) {
                lifecycleCallbacks.setPauseResumeLifecycleCallbacksListener(null);
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * Subclasses that override must call this. Visibility and lifecycle sources are shut off
     * before the JS interface is cleared and the player destroyed. Runs on every detach.
     */
    @CallSuper
    @Override
    public void clear() {
        destroyVisibilityTracker();
        unregisterActivityLifecycleCallbacks();
        vpaidJavascriptInterface.clear();
        vpaidPlayer.destroy();
    }

    @Override
    public ViewGroup getPlayerView() {
        return this;
    }

    @Override
    public void onActivityPaused() {
        // The visibility tracker is stopped while the activity is paused and resumed together with
        // it in onActivityResumed.
        vpaidPlayer.pauseAd();
        if (visibilityTracker != null) {
            visibilityTracker.stop();
        }
    }

    @Override
    public void onActivityResumed() {
        vpaidPlayer.resumeAd();
        if (visibilityTracker != null) {
            visibilityTracker.resume();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // after the view is attached
        registerActivityLifecycleCallbacks();
        // Runs before the visibility tracker is created, so the tracker is subscribed even when
        // creation fails below.
        eventTracker.subscribe(vpaidJavascriptInterface);
        // Returns null when the root's ViewTreeObserver is unreachable. In that case nothing is
        // prepared, the progress bar is not added and the listener gets onError.
        visibilityTracker = ViewVisibilityTracker.from(this, VISIBILITY_OPTIONS, VISIBILITY_CHECKER);
        if (visibilityTracker == null) {
            if (listener != null) {
                listener.onError();
            }
            VASTLog.w("Couldn't play ad. Player View has no access to root's ViewTreeObserver");
        } else {
            // Listeners and the content view are set before prepare, so state changes raised
            // during preparation reach onStateChange.
            visibilityTracker.setListener(this);
            vpaidPlayer.setPlayerStateListener(this);
            vpaidPlayer.setContentView(this);
            vpaidPlayer.prepare(vpaidJavascriptInterface);

            // add progress bar
            FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            lpParams.gravity = Gravity.CENTER;
            // Added after prepare, so it sits above whatever content the player adds to this view
            // until state 4 hides it.
            addView(progressBar, lpParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always tears down the player and its trackers.
        clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change, including the first layout, is forwarded with the fixed viewMode, for
        // example resizeAd(1080, 1920, "fullscreen").
        vpaidPlayer.resizeAd(w, h, viewMode);
    }

    @Override
    public void onStateChange(int state) {
        // Reacts to numeric player state codes. Codes not listed are ignored.
        switch (state) {
            case 4:
                // The ad is started directly, while hiding the progress bar is posted to this
                // view's message queue.
                vpaidPlayer.startAd();
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                    }
                });
                break;
            case 2:
                // Stays null when the model has no mediaModel or no adParameters, and
                // String.format then writes the literal null into the initAd call.
                String adParameters = null;
                if (vastModel.mediaModel != null && vastModel.mediaModel.adParameters != null) {
                    adParameters = vastModel.mediaModel.adParameters.toVpaidCreativeData();
                }
                // Uses the view's current size. For a 1080x1920 view this yields
                // initAd(1080,1920,'fullscreen',720,null,{ slot: ... }) with the format in
                // VpaidWebView.
                CreativeParams creativeParams = new CreativeParams(getWidth(), getHeight(),
                        viewMode, DEFAULT_BITRATE, adParameters, ENVIRONMENT_VARS);
                vpaidPlayer.initAd(creativeParams);
                break;
            // Codes 7 and 8 both report onClosed.
            case 7:
                if (listener != null) {
                    listener.onClosed();
                }
                break;
            case 9:
                if (listener != null) {
                    listener.onCompleted();
                }
                break;
            case -1:
                if (listener != null) {
                    listener.onError();
                }
                break;
            case 8:
                if (listener != null) {
                    listener.onClosed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewInvisible(@NonNull View view) {
        // Pauses when the visibility tracker reports the view as invisible under
        // VISIBILITY_OPTIONS. onViewVisible resumes it.
        vpaidPlayer.pauseAd();
    }

    /**
     * Ignored, so viewMode stays fullscreen.
     */
    @Override
    public void onViewModeChange(@NonNull String viewMode) {

    }

    @Override
    public void onViewVisible(@NonNull View view) {
        vpaidPlayer.resumeAd();
    }

    @Override
    public void setListener(@Nullable VideoAdPlayerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Collects the parts through nullable setters. Every part except lifecycleCallbacks is
     * required.
     */
    public static class Builder {

        @Nullable
        private VpaidEventTrackerWrapper eventTracker;

        @Nullable
        private VastModel vastModel;

        @Nullable
        private VpaidPlayer vpaidPlayer;

        @Nullable
        private ProgressBar progressBar;

        @Nullable
        private VpaidJavascriptInterface vpaidJavascriptInterface;

        @Nullable
        private SimpleActivityCallbacks lifecycleCallbacks;

        @Nullable
        public VpaidPlayerView build(@NonNull Context context) {
            // A missing required part is logged and null is returned rather than an exception
            // thrown, so callers must check the result.
            if (vastModel == null ||
                    vpaidPlayer == null ||
                    eventTracker == null ||
                    vpaidJavascriptInterface == null ||
                    progressBar == null) {
                VASTLog.e("Unable to create VPAID Player view");
                return null;
            }

            return new VpaidPlayerView(
                    context,
                    vastModel,
                    eventTracker,
                    vpaidPlayer,
                    vpaidJavascriptInterface,
                    progressBar,
                    lifecycleCallbacks
            );
        }

        @NonNull
        public Builder setEventTracker(@Nullable VpaidEventTrackerWrapper eventTracker) {
            this.eventTracker = eventTracker;
            return this;
        }

        @NonNull
        public Builder setLifecycleCallbacks(@Nullable SimpleActivityCallbacks lifecycleCallbacks) {
            this.lifecycleCallbacks = lifecycleCallbacks;
            return this;
        }

        @NonNull
        public Builder setProgressBar(@Nullable ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        @NonNull
        public Builder setVastModel(@Nullable VastModel vastModel) {
            this.vastModel = vastModel;
            return this;
        }

        @NonNull
        public Builder setVpaidJavascriptInterface(@Nullable VpaidJavascriptInterface vpaidJavascriptInterface) {
            this.vpaidJavascriptInterface = vpaidJavascriptInterface;
            return this;
        }

        @NonNull
        public Builder setVpaidPlayer(@Nullable VpaidPlayer vpaidPlayer) {
            this.vpaidPlayer = vpaidPlayer;
            return this;
        }
    }
}
