/*
 * Takes one snapshot of display and view geometry in pixels at build time and renders it as the
 * JavaScript that gives mraid.js the screen size, max size, default position and current position.
 * Sizes become dp by dividing by the display density and rounding. Positions are also made
 * relative to the root view's top-left corner.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size, the root view (the largest area the ad may take) and the ad's positions; the
 * creative gets them in dp, positions relative to the root view.
 */
final class MRAIDScreenMetrics {

    /**
     * Wraps a pixel rectangle; getInPx returns the stored Rect itself, so changing that Rect
     * changes this snapshot.
     */
    static final class Metric {

        @NonNull
        private final Rect inPx;

        Metric(@NonNull Rect inPx) {
            this.inPx = inPx;
        }

        @NonNull
        Rect getInPx() {
            return inPx;
        }
    }

    private final float density;
    @NonNull
    private final Rect screen;
    @NonNull
    private final Metric rootViewMetric;
    @NonNull
    private final Metric adViewMetric;
    @NonNull
    private final Rect webView;

    private MRAIDScreenMetrics(float density, @NonNull Rect screen, @NonNull Rect rootView,
                               @NonNull Rect adView, @NonNull Rect webView) {
        this.density = density;
        this.screen = screen;
        this.rootViewMetric = new Metric(rootView);
        this.adViewMetric = new Metric(adView);
        this.webView = webView;
    }

    @NonNull
    static MRAIDScreenMetrics build(@NonNull Context context, @NonNull View rootView,
                                    @NonNull View adView, @NonNull View webView) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The screen rect starts at the origin and spans the full display in pixels; the three
        // views are measured through ViewUtils.getLocationOnScreen.
        return new MRAIDScreenMetrics(metrics.density,
                new Rect(0, 0, metrics.widthPixels, metrics.heightPixels),
                ViewUtils.getLocationOnScreen(rootView),
                ViewUtils.getLocationOnScreen(adView),
                ViewUtils.getLocationOnScreen(webView));
    }

    @NonNull
    Metric getRootViewMetric() {
        return rootViewMetric;
    }

    @NonNull
    Metric getAdViewMetric() {
        return adViewMetric;
    }

    private int dp(int px) {
        // Example: 480 px at density 1.5 gives 320 dp; 75 px at density 2 is 37.5 and rounds up to
        // 38.
        return Math.round(px / density);
    }

    @NonNull
    private String size(@NonNull Rect rect) {
        return dp(rect.width()) + "," + dp(rect.height());
    }

    @NonNull
    private String position(@NonNull Rect rect) {
        final Rect root = rootViewMetric.getInPx();
        // Example: with the root at (0,100), an ad rect at left 30 and top 250 sized 640 by 100,
        // and density 2, the result is "15,75,320,50".
        return dp(rect.left - root.left) + "," + dp(rect.top - root.top) + "," + size(rect);
    }

    @NonNull
    String asJs() {
        // The max size is the root view's size; the default position comes from the ad view and
        // the current position from the web view.
        return "mraidBridge.setScreenSize(" + size(screen) + ");"
                + "mraidBridge.setMaxSize(" + size(rootViewMetric.getInPx()) + ");"
                + "mraidBridge.setDefaultPosition(" + position(adViewMetric.getInPx()) + ");"
                + "mraidBridge.setCurrentPosition(" + position(webView) + ");";
    }
}
