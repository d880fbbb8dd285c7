/*
 * A WebView for VAST creatives that loads either a network URL or inline HTML. Scrolling, focus
 * and in-page navigation are turned off, and file and content access are disabled. Load failures
 * from the web client go to an overridable hook. A touch listener turns a tap that is not a drag
 * into a click on a settable listener, falling back to performClick. destroy detaches the view
 * from its parent before tearing it down.
 */
package com.belbelix.sdk.vast.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbelix.sdk.device.StaticDeviceData;

public class VastWebView extends WebView {

    @NonNull
    private final VastWebViewOnTouchListener touchListener;

    @SuppressLint("SetJavaScriptEnabled")
    public VastWebView(@NonNull final Context context) {
        // Built on the application context rather than the one passed in; the passed context is
        // only used to read the user agent.
        super(context.getApplicationContext());

        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setBackgroundColor(Color.TRANSPARENT);

        setFocusableInTouchMode(false);
        setWebChromeClient(new VastWebChromeClient());

        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(false);    //Prevent file:// access
        getSettings().setAllowContentAccess(false); //Prevent content:// access
        getSettings().setUserAgentString(StaticDeviceData.getInstance(context).getUserAgent());

        // Uses a hardware layer from KitKat onward and a software layer on older versions.
        setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.LAYER_TYPE_HARDWARE
                : View.LAYER_TYPE_SOFTWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // These settings exist only from Jelly Bean, hence the version check.
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        touchListener = new VastWebViewOnTouchListener();

        setOnTouchListener(touchListener);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                VastWebView.this.onFailedToLoadResource();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                VastWebView.this.onFailedToLoadResource();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any navigation the page starts, so
                // links inside the creative do not replace its content.
                return true;
            }
        });
    }

    /**
     * Hook, empty by default, called for both HTTP errors and general load errors.
     */
    protected void onFailedToLoadResource() {
    }

    @Override
    public void destroy() {
        // Removed from its parent first so the layout no longer holds a WebView that is being
        // destroyed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(VastWebView.this);
        }
        removeAllViews();
        super.destroy();
    }

    public void loadResource(@NonNull final String resource) {
        // isNetworkUrl accepts only http and https values; anything else, including a file path,
        // is loaded as raw HTML text.
        if (URLUtil.isNetworkUrl(resource)) {
            loadUrl(resource);
        } else {
            loadData(resource, "text/html", "utf-8");
        }
    }

    /**
     * Sets the listener notified when the creative is clicked.
     *
     * @param listener the listener for callback
     */
    public void setOnVastClickListener(@Nullable final OnClickListener listener) {
        touchListener.setClickListener(listener);
    }

    /**
     * Tracks one finger as RELEASED, TOUCHED, DRAGGING or UNDEFINED, and fires a click on
     * ACTION_UP unless the gesture moved far enough to count as a drag.
     */
    private static class VastWebViewOnTouchListener implements OnTouchListener {

        // fingerStates
        private static final int RELEASED = 0;
        private static final int TOUCHED = 1;
        private static final int DRAGGING = 2;
        private static final int UNDEFINED = 3;

        @Nullable
        private OnClickListener clickListener;

        /**
         * Starts as RELEASED, the int default of 0.
         */
        private int fingerState;

        private float downX;
        private float downY;

        void setClickListener(@Nullable OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(@NonNull final View v, @NonNull final MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    // A second down without a release in between, such as a new gesture after
                    // ACTION_CANCEL, is marked UNDEFINED.
                    fingerState = (fingerState == RELEASED) ? TOUCHED : UNDEFINED;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float movedX = event.getX();
                    float movedY = event.getY();
                    float distanceX = movedX - downX;
                    float distanceY = movedY - downY;
                    double distance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
                    // Movement under 5 px from the down point keeps the state; e.g. a down at
                    // (10,10) and a move to (13,14) is exactly 5, so a touched finger becomes
                    // DRAGGING.
                    if (distance < 5) {
                        //Small movement
                    } else if (fingerState == TOUCHED || fingerState == DRAGGING) {
                        fingerState = DRAGGING;
                    } else {
                        fingerState = UNDEFINED;
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Any state except DRAGGING counts as a tap, including UNDEFINED.
                    if (fingerState != DRAGGING) {
                        fingerState = RELEASED;
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        } else {
                            // Without a listener, the result of performClick is returned instead
                            // of the usual false.
                            return v.performClick();
                        }
                    } else {
                        fingerState = RELEASED;
                    }

                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    fingerState = UNDEFINED;
                    break;
                }
                default: {
                    // Any other action, such as a second pointer going down, marks the gesture
                    // UNDEFINED.
                    fingerState = UNDEFINED;
                }
            }

            // false leaves the event unconsumed, so the WebView still receives it.
            return false;
        }

    }

}
