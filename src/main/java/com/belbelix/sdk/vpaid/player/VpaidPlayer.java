/*
 * Wraps a VpaidWebView and drives a VPAID creative through it. prepare loads the player HTML; the
 * page-finished callback starts initVpaidWrapper; onWrapperReady requests the version handshake;
 * and the handshake result moves the player to its ready state. Each outgoing creative call is
 * first checked by VpaidPlayerStateValidator against the current integer state. Bridge events from
 * the JavaScript interface, errors and timeouts change that state. changeState reports each real
 * change to the optional PlayerStateListener, and instances are made only through Builder.
 */
package com.belbelix.sdk.vpaid.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vpaid.CreativeParams;
import com.belbelix.sdk.vpaid.VpaidAd;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.listeners.PlayerStateListener;
import com.belbelix.sdk.vpaid.listeners.VpaidAdStateChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidBridgeCallbackListener;
import com.belbelix.sdk.vpaid.listeners.VpaidClickListener;
import com.belbelix.sdk.vpaid.listeners.VpaidErrorListener;
import com.belbelix.sdk.vpaid.listeners.VpaidExpandChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidHandshakeResultListener;
import com.belbelix.sdk.vpaid.listeners.VpaidSkippableStateChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidVideoPlaybackListener;
import com.belbelix.sdk.vpaid.ui.VpaidPlayerView;
import com.belbelix.sdk.vpaid.ui.VpaidWebView;
import com.belbelix.sdk.vpaid.ui.listeners.OnPageFinishedListener;

/**
 * {@link VpaidWebView} wrapper
 */

public class VpaidPlayer implements VpaidAd,
        VpaidBridgeCallbackListener, VpaidAdStateChangeListener, VpaidErrorListener,
        VpaidClickListener,
        VpaidExpandChangeListener, VpaidVideoPlaybackListener, VpaidSkippableStateChangeListener,
        VpaidHandshakeResultListener,
        OnPageFinishedListener,
        TimeoutListener {

    /**
     * Version string that onWrapperReady sends in the handshake request.
     */
    @NonNull
    static final String SUPPORTED_VPAID_VERSION = "2.0";

    @NonNull
    private final VpaidPlayerStateValidator stateValidator;

    @NonNull
    private final String vpaidPlayerHtml;

    @NonNull
    private final VpaidWebView vpaidWebView;

    @Nullable
    private final String clickThroughUrl;

    @Nullable
    private PlayerStateListener stateListener;

    /**
     * Starts at 0, the state prepare is checked against. It is volatile so a write made by one
     * thread is seen by reads on another.
     */
    private volatile int state = 0;
    /**
     * Written only by onAdSkippableStateChange. Because it starts false, skipAd is refused until
     * the creative reports that it can be skipped.
     */
    private boolean skippable = false;

    private VpaidPlayer(@NonNull VpaidPlayerStateValidator stateValidator,
            @NonNull VpaidWebView vpaidWebView,
            @NonNull String vpaidPlayerHtml,
            @Nullable String clickThroughUrl) {
        this.vpaidWebView = vpaidWebView;
        this.stateValidator = stateValidator;
        this.vpaidPlayerHtml = vpaidPlayerHtml;
        this.clickThroughUrl = clickThroughUrl;
    }

    /**
     * Notifies only on a real change. For example, onAdStarted and then onAdVideoStart both target
     * 5; the second call finds state already 5, so the listener hears about it once.
     */
    private void changeState(int toState) {
        if (toState != state) {
            state = toState;
            notifyStateChange(toState);
        }
    }

    private void notifyStateChange(int toState) {
        // The listener is null before setPlayerStateListener and after destroy, so changes made
        // then go unreported.
        if (stateListener != null) {
            stateListener.onStateChange(toState);
        }
    }

    /**
     * Called only from prepare. It registers this player for every bridge event type it
     * implements, so one JavaScript interface feeds all of its callbacks.
     */
    private void subscribe(@NonNull VpaidJavascriptInterface in) {
        in.addBridgeCallbackListener(this);
        in.addAdStateChangeListener(this);
        in.addErrorListener(this);
        in.addClickListener(this);
        in.addVideoPlaybackListener(this);
        in.addExpandChangeListener(this);
        in.addSkippableStateChangeListener(this);
        in.addHandshakeResultListener(this);
    }

    /**
     * Does nothing when url is null or empty. FLAG_ACTIVITY_NEW_TASK lets the intent start from a
     * context that is not an Activity. If no activity can handle the URL, the failure is logged,
     * not thrown.
     */
    private static void tryOpenUrl(@NonNull Context context, @Nullable String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent visitUrl = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(visitUrl);
            } catch (ActivityNotFoundException exception) {
                VASTLog.e("Cannot open " + visitUrl.toUri(0));
            }
        }
    }

    @Override
    public void collapseAd() {
        if (stateValidator.isValidToCallCreativeMethods(state)) {
            vpaidWebView.collapseAd();
        }
    }

    public void destroy() {
        // The listener is cleared before changeState, so the final move to 11 is not reported to
        // it.
        stateListener = null;
        changeState(11);
        // The web view is cleared after the state change, so any creative call that passes the
        // validator check in state 11 would reach a cleared view.
        vpaidWebView.clear();
    }

    @Override
    public void expandAd() {
        if (stateValidator.isValidToCallCreativeMethods(state)) {
            vpaidWebView.expandAd();
        }
    }

    /**
     * Calls initAd on VPAID creative if the current state allows it.
     *
     * @param params valid {@link CreativeParams} object,
     *               specifies creative environment variables.
     */
    @Override
    public void initAd(@NonNull CreativeParams params) {
        // The state changes to 3 before the web view call, so listeners see it before the creative
        // is asked to init.
        if (stateValidator.isValidToCallInitAd(state)) {
            changeState(3);
            vpaidWebView.initAd(params);
        }
    }

    @Override
    public void onAdClickThrough(@NonNull String url, @NonNull String id, boolean playerHandles,
            long vpaidVolume, long vpaidPosition) {
        // When playerHandles is false the creative opens the link itself and nothing happens here.
        // Otherwise the event URL wins, the builder's clickThroughUrl is the fallback, and if both
        // are empty the click is only logged.
        if (playerHandles) {
            if (!TextUtils.isEmpty(url)) {
                tryOpenUrl(vpaidWebView.getContext(), url);
            } else if (!TextUtils.isEmpty(clickThroughUrl)) {
                tryOpenUrl(vpaidWebView.getContext(), clickThroughUrl);
            } else {
                VASTLog.e("VPAID Ad provides no url to handle");
            }
        }
    }

    /**
     * Also the endpoint of every timeout through onTimeout, so errors from the creative and from
     * timeouts all end in state -1.
     */
    @Override
    public void onAdError(@Nullable String message) {
        VASTLog.e("VPAID error: " + message);
        changeState(-1);
    }

    @Override
    public void onAdExpandedChange(boolean expanded) {
        // do nothing
    }

    @Override
    public void onAdInited() {
        // do nothing
    }

    @Override
    public void onAdLinearChange(boolean isLinear) {
        // Only a switch to linear changes the state. A switch to non-linear leaves the current
        // state unchanged.
        if (isLinear) {
            changeState(10);
        }
    }

    @Override
    public void onAdLoaded() {
        changeState(4);
    }

    @Override
    public void onAdSkippableStateChange(boolean skippable) {
        this.skippable = skippable;
    }

    @Override
    public void onAdSkipped(long vpaidVolume, long vpaidPosition) {
        changeState(8);
    }

    @Override
    public void onAdStarted(long vpaidVolume, long vpaidPosition) {
        changeState(5);
    }

    @Override
    public void onAdStopped(long vpaidVolume, long vpaidPosition) {
        changeState(7);
    }

    @Override
    public void onAdUserClose(long vpaidVolume, long vpaidPosition) {
        // Both a user close and onAdStopped lead to state 7, so listeners cannot tell them apart
        // by state.
        changeState(7);
    }

    @Override
    public void onAdVideoComplete(long vpaidVolume, long vpaidPosition) {
        changeState(9);
    }

    @Override
    public void onAdVideoFirstQuartile(long vpaidVolume, long vpaidPosition) {
        // do nothing
    }

    @Override
    public void onAdVideoMidpoint(long vpaidVolume, long vpaidPosition) {
        // do nothing
    }

    @Override
    public void onAdVideoStart(long vpaidVolume, long vpaidPosition) {
        // Shares state 5 with onAdStarted, so whichever of the two comes second causes no
        // notification.
        changeState(5);
    }

    @Override
    public void onAdVideoThirdQuartile(long vpaidVolume, long vpaidPosition) {
        // do nothing
    }

    /**
     * The result string is ignored. Reaching the ready state depends only on the validator
     * accepting the current state.
     */
    @Override
    public void onHandshakeVersionResult(@Nullable String result) {
        if (stateValidator.isValidToSetReady(state)) {
            changeState(2);
        }
    }

    @Override
    public void onPageFinished() {
        // Starts the wrapper on the loaded page, which later answers through onWrapperReady.
        vpaidWebView.initVpaidWrapper();
        // Clearing the listener after the first call keeps later page-finished events from
        // starting the wrapper again.
        vpaidWebView.setOnPageFinishedListener(null);
    }

    @Override
    public void onTimeout(int cmd) {
        // Maps each request code to a readable error, and any other code falls to the generic
        // message. Every case goes through onAdError, so a timeout logs and moves the player to
        // -1.
        switch (cmd) {
            case 0:
                onAdError("Handshake request timeout");
                break;
            case 1:
                onAdError("initAdWrapper() request timeout");
                break;
            case 2:
                onAdError("initAd() request timeout");
                break;
            case 3:
                onAdError("startAd() request timeout");
                break;
            case 4:
                onAdError("stopAd() request timeout");
                break;
            case 5:
                onAdError("Linear change request timeout");
                break;
            default:
                onAdError("VPAID response timeout");
                break;
        }
    }

    @Override
    public void onWrapperReady() {
        // The creative's reply arrives through onHandshakeVersionResult.
        vpaidWebView.getHandshakeVersion(SUPPORTED_VPAID_VERSION);
    }

    @Override
    public void pauseAd() {
        if (stateValidator.isValidToCallCreativeMethods(state)) {
            vpaidWebView.pauseAd();
        }
    }

    /**
     * Sets up the web view with the given interface and loads the player html,
     * if the current state allows it.
     */
    public void prepare(@NonNull VpaidJavascriptInterface in) {
        if (stateValidator.isValidToCallPrepare(state)) {
            // The state moves to 1 first, so a second prepare call is judged against 1, not 0.
            changeState(1);
            vpaidWebView.init();
            // The interface is attached and subscribed, and both listeners are set, before
            // loadPlayerHtml. This way the page-finished and bridge events raised by the load
            // reach this player.
            vpaidWebView.addJavascriptInterface(in);
            subscribe(in);
            vpaidWebView.setOnPageFinishedListener(this);
            vpaidWebView.setTimeoutListener(this);
            vpaidWebView.loadPlayerHtml(vpaidPlayerHtml);
        }
    }

    @Override
    public void resizeAd(int width, int height, @NonNull String viewMode) {
        if (stateValidator.isValidToCallCreativeMethods(state)) {
            vpaidWebView.resizeAd(width, height, viewMode);
        }
    }

    @Override
    public void resumeAd() {
        if (stateValidator.isValidToCallCreativeMethods(state)) {
            vpaidWebView.resumeAd();
        }
    }

    @Override
    public void setAdVolume(@FloatRange(from = 0, to = 1) float volume) {
        if (stateValidator.isValidToCallCreativeMethods(state)) {
            vpaidWebView.setAdVolume(volume);
        }
    }

    public void setContentView(@NonNull VpaidPlayerView playerView) {
        // The web view fills the player view in both width and height.
        playerView.addView(vpaidWebView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }

    public void setPlayerStateListener(@Nullable PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void skipAd() {
        // before call WebView method check state and validate ad for current skip ability
        if (stateValidator.isValidToCallCreativeMethods(state) && skippable) {
            vpaidWebView.skipAd();
        }
    }

    @Override
    public void startAd() {
        // Uses its own validator check, separate from the other creative calls.
        if (stateValidator.isValidToCallStartAd(state)) {
            // state changed through js bridge event
            vpaidWebView.startAd();
        }
    }

    @Override
    public void stopAd() {
        if (stateValidator.isValidToCallCreativeMethods(state)) {
            vpaidWebView.stopAd();
        }
    }

    /**
     * Collects the parts for VpaidPlayer. Every setter accepts null, and validation happens only
     * in build.
     */
    public static class Builder {

        @Nullable
        private VpaidWebView vpaidWebView;

        @Nullable
        private String vpaidPlayerHtml;

        @Nullable
        private String clickThroughUrl;

        @Nullable
        private VpaidPlayerStateValidator stateValidator;

        public @Nullable VpaidPlayer build() {
            // Returns null when the web view or validator is missing or the HTML is null or empty.
            // A missing clickThroughUrl is allowed and only removes the click fallback.
            return vpaidWebView != null && stateValidator != null
                    && !TextUtils.isEmpty(vpaidPlayerHtml)
                    ? new VpaidPlayer(stateValidator, vpaidWebView, vpaidPlayerHtml, clickThroughUrl)
                    : null;
        }

        public @NonNull Builder setClickThroughUrl(@Nullable String clickThroughUrl) {
            this.clickThroughUrl = clickThroughUrl;
            return this;
        }

        public @NonNull Builder setStateValidator(@Nullable VpaidPlayerStateValidator stateValidator) {
            this.stateValidator = stateValidator;
            return this;
        }

        public @NonNull Builder setVpaidPlayerHtml(@Nullable String vpaidPlayerHtml) {
            this.vpaidPlayerHtml = vpaidPlayerHtml;
            return this;
        }

        public @NonNull Builder setVpaidWebView(@Nullable VpaidWebView vpaidWebView) {
            this.vpaidWebView = vpaidWebView;
            return this;
        }
    }

}
