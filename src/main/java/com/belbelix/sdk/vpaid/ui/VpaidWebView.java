/*
 * A WebView that hosts the VPAID player HTML and turns each VPAID operation into a JavaScript
 * string run in the page. Most of these are method calls on avoVPAIDWrapperInstance. Calls that
 * expect a reply from the page (handshake, wrapper init, initAd, startAd and stopAd) start the
 * timeout controller with their own code. The controller is subscribed to the JavaScript interface
 * when that interface is added. init applies settings and installs the Chrome and page clients
 * held since construction, and clear removes the interface, blanks the page and stops the
 * controller.
 */
package com.belbelix.sdk.vpaid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vpaid.CreativeParams;
import com.belbelix.sdk.vpaid.VpaidAd;
import com.belbelix.sdk.vpaid.VpaidAdRequests;
import com.belbelix.sdk.vpaid.VpaidBridgeMethods;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.player.TimeoutListener;
import com.belbelix.sdk.vpaid.player.VpaidInterfaceTimeoutController;
import com.belbelix.sdk.vpaid.ui.listeners.OnPageFinishedListener;

import java.util.Locale;

/**
 * VPAID WebView
 */
@SuppressLint("ViewConstructor")
public class VpaidWebView extends WebView implements
        VpaidAd, VpaidAdRequests, VpaidBridgeMethods {

    /**
     * The name under which the interface is exposed to page script. The same constant is used for
     * removal, so adding and removing stay in step.
     */
    @NonNull
    private static final String JS_INTERFACE_NAME = "Android";

    /**
     * Held from construction but installed only by init.
     */
    @NonNull
    final WebChromeClient webChromeClient;

    @NonNull
    final VpaidWebViewClient vpaidWebViewClient;

    /**
     * Started by the calls that expect a reply and stopped by clear.
     */
    @NonNull
    private final VpaidInterfaceTimeoutController timeoutController;

    /**
     * Private. Instances come from Builder, which checks all three parts for null.
     */
    private VpaidWebView(@NonNull Context context,
                         @NonNull WebChromeClient webChromeClient,
                         @NonNull VpaidWebViewClient vpaidWebViewClient,
                         @NonNull VpaidInterfaceTimeoutController timeoutController) {
        super(context);

        this.webChromeClient = webChromeClient;
        this.vpaidWebViewClient = vpaidWebViewClient;
        this.timeoutController = timeoutController;
    }

    /**
     * The JS interface is added and used from {@link VpaidJavascriptInterface}.
     */
    @SuppressLint("AddJavascriptInterface")
    public void addJavascriptInterface(@NonNull VpaidJavascriptInterface javascriptInterface) {
        // The controller subscribes to the interface before the interface is exposed to the page.
        timeoutController.subscribe(javascriptInterface);
        addJavascriptInterface(javascriptInterface, JS_INTERFACE_NAME);
    }

    /**
     * Runs the given script in the page
     */
    void callJavascript(@Nullable final String script) {
        // always on the UI/Main Thread
        post(new Runnable() {
            @Override
            public void run() {
                // Uses evaluateJavascript on KitKat and later, otherwise a javascript: URL. The
                // result callback is null, so return values are dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(script, null);
                } else {
                    loadUrl("javascript:" + script);
                }
            }
        });
    }

    /**
     * Calls the VPAID wrapper interface from JS
     */
    void callWrapper(@Nullable String function) {
        // The argument must carry its own parentheses and arguments. For example, pauseAd() runs
        // avoVPAIDWrapperInstance.pauseAd().
        callJavascript("avoVPAIDWrapperInstance." + function);
    }

    public void clear() {
        // The interface is removed before the content is blanked, and the timer is stopped last.
        removeJavascriptInterface();
        clearContent();
        this.timeoutController.stop();
    }

    void clearContent() {
        //noinspection deprecation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 the deprecated clearView is used. Newer versions load about:blank
            // instead.
            super.clearView();
        } else {
            loadUrl("about:blank");
        }
        removeAllViews();
        destroyDrawingCache();
    }

    @Override
    public void collapseAd() {
        callWrapper("collapseAd()");
    }

    @Override
    public void expandAd() {
        callWrapper("expandAd()");
    }

    @Override
    public void getAdDuration() {
        callWrapper("getAdDuration()");
    }

    @Override
    public void getAdExpanded() {
        callWrapper("getAdExpanded()");
    }

    @Override
    public void getAdLinear() {
        callWrapper("getAdLinear()");
    }

    @Override
    public void getAdRemainingTime() {
        callWrapper("getAdRemainingTime()");
    }

    @Override
    public void getAdSkippable() {
        // The JavaScript method name differs from this method's: getAdSkippableState.
        callWrapper("getAdSkippableState()");
    }

    @Override
    public void getAdVolume() {
        callWrapper("getAdVolume()");
    }

    @Override
    public void getHandshakeVersion(@NonNull String version) {
        // The version is inserted unquoted, so it must already be a valid JavaScript argument. For
        // example, 2.0 gives getHandshakeVersion(2.0). Timeout code 0 is then started.
        callWrapper(String.format(Locale.US, "getHandshakeVersion(%s)", version));
        // start counting the seconds to receive a reply
        this.timeoutController.start(0);
    }

    /**
     * Initialize the {@link VpaidWebView}
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init() {

        WebSettings settings = getSettings();

        // JavaScript is required, since every call here is a script evaluated in the page.
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media play without a user gesture from API 17 up.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Wide viewport, overview mode and an initial scale of 1 together lay the page out at its
        // viewport width and zoom it to fit. User zoom is disabled.
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);

        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);

        setInitialScale(1);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setPadding(0, 0, 0, 0);

        setWebChromeClient(webChromeClient);
        setWebViewClient(vpaidWebViewClient);

        // CookieManager is a process-wide singleton, so this affects every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void initAd(@NonNull CreativeParams params) {
        // viewMode is single-quoted as a JavaScript string, while creativeData and environmentVars
        // are inserted raw and must be JavaScript expressions. For example, 640, 360, fullscreen
        // and 720 give initAd(640,360,'fullscreen',720,…). Timeout code 2 follows.
        callWrapper(
                String.format(Locale.US,
                        "initAd(%1$d,%2$d,'%3$s',%4$s,%5$s,%6$s)",
                        params.width, params.height, params.viewMode,
                        params.bitrate, params.creativeData, params.environmentVars)
        );
        // start counting the seconds to receive a reply
        this.timeoutController.start(2);
    }

    /**
     * Initialize the VPAID wrapper interface
     */
    public void initVpaidWrapper() {
        // Called as a global function rather than on avoVPAIDWrapperInstance. Starts timeout code
        // 1.
        callJavascript("initVpaidWrapper()");
        // start counting the seconds to receive a reply
        this.timeoutController.start(1);
    }

    /**
     * Loads the given player html
     */
    public void loadPlayerHtml(@NonNull String html) {
        // No base URL or history URL is given, so the HTML is loaded with the WebView's default
        // base.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void pauseAd() {
        callWrapper("pauseAd()");
    }

    /**
     * Removes the {@link VpaidJavascriptInterface}
     */
    public void removeJavascriptInterface() {
        removeJavascriptInterface(JS_INTERFACE_NAME);
    }

    @Override
    public void resizeAd(int width, int height, @NonNull String viewMode) {
        // For example, 640, 360 and fullscreen give resizeAd(640,360,'fullscreen').
        callWrapper(
                String.format(Locale.US, "resizeAd(%1$d,%2$d,'%3$s')", width, height, viewMode)
        );
    }

    @Override
    public void resumeAd() {
        callWrapper("resumeAd()");
    }

    @Override
    public void setAdVolume(@FloatRange(from = 0, to = 1) float volume) {
        // Locale.US keeps a dot as the decimal separator, since a comma would split the JavaScript
        // argument. 0.5 becomes setAdVolume(0.500000).
        callWrapper(String.format(Locale.US, "setAdVolume(%f)", volume));
    }

    /**
     * Attach a {@link OnPageFinishedListener}
     */
    public void setOnPageFinishedListener(@Nullable OnPageFinishedListener listener) {
        // The listener is held by the page client, not by this view.
        vpaidWebViewClient.setListener(listener);
    }

    /**
     * Attach a VPAID Interface {@link TimeoutListener}
     */
    public void setTimeoutListener(@Nullable TimeoutListener listener) {
        // Delegates to the controller that the reply-expecting calls start.
        timeoutController.setListener(listener);
    }

    @Override
    public void skipAd() {
        callWrapper("skipAd()");
    }

    @Override
    public void startAd() {
        callWrapper("startAd()");
        // start counting the seconds to receive a reply
        timeoutController.start(3);
    }

    @Override
    public void stopAd() {
        // Timeout code 4 waits for the page's reply to stopAd.
        callWrapper("stopAd()");
        // start counting the seconds to receive a reply
        timeoutController.start(4);
    }

    /**
     * All three parts are required. build logs and returns null when any is missing.
     */
    public static class Builder {

        @Nullable
        WebChromeClient webChromeClient;

        @Nullable
        VpaidWebViewClient webViewClient;

        @Nullable
        private VpaidInterfaceTimeoutController timeoutController;

        @Nullable
        public VpaidWebView build(@NonNull Context context) {
            if (webViewClient == null ||
                    webChromeClient == null ||
                    timeoutController == null) {
                VASTLog.e("Can't build VpaidWebView");
                return null;
            }

            return new VpaidWebView(context, webChromeClient, webViewClient, timeoutController);
        }

        @NonNull
        public Builder setTimeoutController(
                @Nullable VpaidInterfaceTimeoutController timeoutController) {
            this.timeoutController = timeoutController;
            return this;
        }

        @NonNull
        public Builder setWebChromeClient(@Nullable WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        @NonNull
        public Builder setWebViewClient(@Nullable VpaidWebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }
    }
}
