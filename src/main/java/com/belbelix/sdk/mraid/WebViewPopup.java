/*
 * Shows a full-screen popup window holding a WebView and lets that WebView follow the URL's
 * redirects. Once a page finishes loading with no redirect pending, it tears the popup down and
 * hands that final URL to the system with an ACTION_VIEW intent. The popup and its WebView live in
 * two static fields, so one popup exists at a time: show() calls close() first when one is already
 * set, and close() dismisses the window, stops and destroys the WebView, and clears both fields. A
 * load error also ends in close().
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belbelix.sdk.device.StaticDeviceData;
import com.belbelix.sdk.mraid.internal.MRAIDLog;

public final class WebViewPopup {

    /**
     * Current popup, or null when none exists; set in show() and cleared in close().
     */
    @Nullable
    private static PopupWindow webViewPopup;

    /**
     * WebView inside the current popup, kept here so close() can stop and destroy it.
     */
    @Nullable
    private static WebView popupWebView;

    /**
     * Each step is null-checked, so a second call after the popup is gone does nothing; an
     * exception while dismissing or destroying is logged rather than thrown to the caller.
     */
    public static void close() {
        try {
            if (webViewPopup != null) {
                if (webViewPopup.isShowing()) {
                    webViewPopup.dismiss();
                }
                webViewPopup = null;
            }
            if (popupWebView != null) {
                popupWebView.stopLoading();
                popupWebView.destroy();
                popupWebView = null;
            }
        } catch (Exception e) {
            MRAIDLog.e("Close WebView error!", e);
        }
    }

    private static void openUrl(@NonNull final Context context, @NonNull final String url) {
        // A failure to start an activity, such as when no installed app handles the URL, is only
        // logged at debug level.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            MRAIDLog.d(String.format("May be used wrong URL [%s], exception: %s", url, e.toString()));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void show(@NonNull final Activity activity,
                            @NonNull final String url,
                            @Nullable final Integer animationStyle,
                            @Nullable final PopupWindow.OnDismissListener listener) {
        // Nothing is shown for an activity that is finishing, so no window is added to it.
        if (!activity.isFinishing()) {
            // The earlier popup's window and WebView are released before the static fields are
            // overwritten below.
            if (webViewPopup != null) {
                close();
            }
            final WebView webView;
            final View parent = activity.getWindow().getDecorView();

            final RelativeLayout layout = new RelativeLayout(activity);
            layout.setBackgroundColor(Color.TRANSPARENT);

            final RelativeLayout rlPopUpFrame = new RelativeLayout(activity);
            layout.addView(rlPopUpFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // One-pixel padding over a white background leaves a thin white border around the
            // WebView.
            rlPopUpFrame.setPadding(1, 1, 1, 1);
            rlPopUpFrame.setBackgroundColor(Color.rgb(255, 255, 255));

            webView = new WebView(activity);
            // Stored before the window is shown, so close() can reach it, including from this
            // WebView's own callbacks.
            popupWebView = webView;
            rlPopUpFrame.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The cast holds because addView has just attached the WebView to a RelativeLayout,
            // which gives it RelativeLayout params.
            final RelativeLayout.LayoutParams lpWebView = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            lpWebView.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUserAgentString(StaticDeviceData.getInstance(activity).getUserAgent());
            webView.setWebChromeClient(new MRAIDWebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                // loadingFinished is false while a page is in progress, redirect marks a new URL
                // requested before the previous one finished, and marketShown keeps the final URL
                // from being opened more than once.
                boolean loadingFinished = true;
                boolean marketShown = false;
                boolean redirect = false;
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    loadingFinished = false;
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    close();
                }
                @Override
                public boolean shouldOverrideUrlLoading(@NonNull final WebView view, String url) {
                    MRAIDLog.d(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
                    // Every navigation is loaded in this same WebView; a request that arrives
                    // while a page is still loading counts as a redirect.
                    if (!loadingFinished) {
                        redirect = true;
                    }

                    loadingFinished = false;
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Trace: A starts and loadingFinished becomes false; A redirects to B, so
                    // redirect becomes true and B loads; onPageFinished for A only clears
                    // redirect; onPageFinished for B sets loadingFinished, closes the popup and
                    // opens B.
                    if (!redirect) {
                        loadingFinished = true;
                    }

                    if (loadingFinished && !redirect) {
                        if (!marketShown) {
                            close();
                            openUrl(activity, url);
                            marketShown = true;
                        }
                    } else {
                        redirect = false;
                    }
                }

            });

            try {
                // The window fills the activity's decor view; if building or showing it throws,
                // the error is logged and the URL is still loaded below.
                webViewPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (animationStyle != null) {
                    webViewPopup.setAnimationStyle(animationStyle);
                }
                // The listener also runs when close() dismisses this window.
                webViewPopup.setOnDismissListener(listener);
                webViewPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                MRAIDLog.e("WebView creation failed!", e);
            }

            // The content is hidden after the window is shown, so the popup's views are not drawn
            // while pages load.
            layout.setVisibility(View.INVISIBLE);

            MRAIDLog.d(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
            webView.loadUrl(url);
        }
    }
}
