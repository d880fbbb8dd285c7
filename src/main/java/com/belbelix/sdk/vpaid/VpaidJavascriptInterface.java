/*
 * Receives the bridge script's callbacks and hands each one to a list of listeners for its kind.
 * Callers register with the add methods and empty every list with clear at teardown. A listener
 * hears only the kinds it was added for, so an object that implements several listener interfaces
 * must be added once per kind, as VpaidEventTrackerWrapper.subscribe does. Dispatch runs on the
 * JavaBridge thread while other threads may add or clear listeners. Copy-on-write lists let each
 * loop iterate a snapshot without ConcurrentModificationException.
 */
package com.belbelix.sdk.vpaid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.belbelix.sdk.vpaid.listeners.VpaidAdStateChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidBridgeCallbackListener;
import com.belbelix.sdk.vpaid.listeners.VpaidClickListener;
import com.belbelix.sdk.vpaid.listeners.VpaidErrorListener;
import com.belbelix.sdk.vpaid.listeners.VpaidExpandChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidHandshakeResultListener;
import com.belbelix.sdk.vpaid.listeners.VpaidSkippableStateChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidVideoPlaybackListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The object the bridge script (assets/avo_vast_vpaid_bridge.js) calls as {@code Android}. Each
 * call is handed to the listeners of its kind, on the WebView's JavaBridge thread. Volume is in
 * percent and position in milliseconds.
 */
public class VpaidJavascriptInterface {

    /**
     * Hears onWrapperReady and onAdInited, the bridge's own readiness steps, kept apart from the
     * creative's VPAID events.
     */
    @NonNull
    private final List<VpaidBridgeCallbackListener> bridgeCallbackListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<VpaidAdStateChangeListener> adStateChangeListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<VpaidErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<VpaidClickListener> clickListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<VpaidVideoPlaybackListener> videoPlaybackListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<VpaidExpandChangeListener> expandChangeListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<VpaidSkippableStateChangeListener> skippableStateChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives the reply to the handshake. The result string is passed through unparsed and may be
     * null.
     */
    @NonNull
    private final List<VpaidHandshakeResultListener> handshakeResultListeners = new CopyOnWriteArrayList<>();

    /**
     * Adding the same listener twice makes it receive each call twice. No method removes a single
     * listener; only clear empties the lists.
     */
    public void addBridgeCallbackListener(@NonNull VpaidBridgeCallbackListener listener) {
        bridgeCallbackListeners.add(listener);
    }

    public void addAdStateChangeListener(@NonNull VpaidAdStateChangeListener listener) {
        adStateChangeListeners.add(listener);
    }

    public void addErrorListener(@NonNull VpaidErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addClickListener(@NonNull VpaidClickListener listener) {
        clickListeners.add(listener);
    }

    public void addVideoPlaybackListener(@NonNull VpaidVideoPlaybackListener listener) {
        videoPlaybackListeners.add(listener);
    }

    public void addExpandChangeListener(@NonNull VpaidExpandChangeListener listener) {
        expandChangeListeners.add(listener);
    }

    public void addSkippableStateChangeListener(@NonNull VpaidSkippableStateChangeListener listener) {
        skippableStateChangeListeners.add(listener);
    }

    public void addHandshakeResultListener(@NonNull VpaidHandshakeResultListener listener) {
        handshakeResultListeners.add(listener);
    }

    /**
     * Drops every listener, so late calls of the page reach no one.
     */
    public void clear() {
        // A dispatch loop that is already running keeps its snapshot, so a listener can still be
        // called once after clear returns.
        bridgeCallbackListeners.clear();
        adStateChangeListeners.clear();
        errorListeners.clear();
        clickListeners.clear();
        videoPlaybackListeners.clear();
        expandChangeListeners.clear();
        skippableStateChangeListeners.clear();
        handshakeResultListeners.clear();
    }

    @JavascriptInterface
    public void onWrapperReady() {
        for (VpaidBridgeCallbackListener listener : bridgeCallbackListeners) {
            listener.onWrapperReady();
        }
    }

    @JavascriptInterface
    public void onAdInited() {
        for (VpaidBridgeCallbackListener listener : bridgeCallbackListeners) {
            listener.onAdInited();
        }
    }

    /**
     * Goes to handshake listeners only, not to the bridge callback list.
     */
    @JavascriptInterface
    public void onHandshakeVersionResult(@Nullable String result) {
        for (VpaidHandshakeResultListener listener : handshakeResultListeners) {
            listener.onHandshakeVersionResult(result);
        }
    }

    @JavascriptInterface
    public void onAdLoaded() {
        for (VpaidAdStateChangeListener listener : adStateChangeListeners) {
            listener.onAdLoaded();
        }
    }

    /**
     * Volume and position are forwarded unchanged; VpaidEventTrackerWrapper, for example, uses
     * only the position.
     */
    @JavascriptInterface
    public void onAdStarted(long volume, long position) {
        for (VpaidAdStateChangeListener listener : adStateChangeListeners) {
            listener.onAdStarted(volume, position);
        }
    }

    @JavascriptInterface
    public void onAdStopped(long volume, long position) {
        for (VpaidAdStateChangeListener listener : adStateChangeListeners) {
            listener.onAdStopped(volume, position);
        }
    }

    /**
     * Skip and user close are separate calls from onAdStopped, so a listener that follows the end
     * of the ad needs all three.
     */
    @JavascriptInterface
    public void onAdSkipped(long volume, long position) {
        for (VpaidAdStateChangeListener listener : adStateChangeListeners) {
            listener.onAdSkipped(volume, position);
        }
    }

    @JavascriptInterface
    public void onAdUserClose(long volume, long position) {
        for (VpaidAdStateChangeListener listener : adStateChangeListeners) {
            listener.onAdUserClose(volume, position);
        }
    }

    @JavascriptInterface
    public void onAdLinearChange(boolean isLinear) {
        for (VpaidAdStateChangeListener listener : adStateChangeListeners) {
            listener.onAdLinearChange(isLinear);
        }
    }

    /**
     * Errors have a list of their own, so a listener added only for ad state changes never hears
     * them.
     */
    @JavascriptInterface
    public void onAdError(@Nullable String message) {
        for (VpaidErrorListener listener : errorListeners) {
            listener.onAdError(message);
        }
    }

    /**
     * playerHandles is passed through as the creative sent it. This class opens nothing itself and
     * leaves the click to its listeners.
     */
    @JavascriptInterface
    public void onAdClickThrough(@NonNull String url, @NonNull String id, boolean playerHandles,
                                 long volume, long position) {
        for (VpaidClickListener listener : clickListeners) {
            listener.onAdClickThrough(url, id, playerHandles, volume, position);
        }
    }

    /**
     * The five playback calls are forwarded in whatever order the creative sends them. Nothing
     * here checks that start comes before the quartiles, or that each is sent only once.
     */
    @JavascriptInterface
    public void onAdVideoStart(long volume, long position) {
        for (VpaidVideoPlaybackListener listener : videoPlaybackListeners) {
            listener.onAdVideoStart(volume, position);
        }
    }

    @JavascriptInterface
    public void onAdVideoFirstQuartile(long volume, long position) {
        for (VpaidVideoPlaybackListener listener : videoPlaybackListeners) {
            listener.onAdVideoFirstQuartile(volume, position);
        }
    }

    @JavascriptInterface
    public void onAdVideoMidpoint(long volume, long position) {
        for (VpaidVideoPlaybackListener listener : videoPlaybackListeners) {
            listener.onAdVideoMidpoint(volume, position);
        }
    }

    @JavascriptInterface
    public void onAdVideoThirdQuartile(long volume, long position) {
        for (VpaidVideoPlaybackListener listener : videoPlaybackListeners) {
            listener.onAdVideoThirdQuartile(volume, position);
        }
    }

    @JavascriptInterface
    public void onAdVideoComplete(long volume, long position) {
        for (VpaidVideoPlaybackListener listener : videoPlaybackListeners) {
            listener.onAdVideoComplete(volume, position);
        }
    }

    /**
     * Expand changes reach only listeners added for them. VpaidEventTrackerWrapper adds none, so
     * these changes are not tracked.
     */
    @JavascriptInterface
    public void onAdExpandedChange(boolean expanded) {
        for (VpaidExpandChangeListener listener : expandChangeListeners) {
            listener.onAdExpandedChange(expanded);
        }
    }

    /**
     * The skippable flag is forwarded without being stored, so a listener added later does not
     * learn the current state.
     */
    @JavascriptInterface
    public void onAdSkippableStateChange(boolean skippable) {
        for (VpaidSkippableStateChangeListener listener : skippableStateChangeListeners) {
            listener.onAdSkippableStateChange(skippable);
        }
    }
}
