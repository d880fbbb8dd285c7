/*
 * Polls a view's on-screen rectangle on a Handler at a fixed interval, and tells a listener
 * whenever that rectangle changes, along with the percentage of the view that lies on the screen.
 * start posts checkerRunnable, which re-posts itself on each run until stop removes it.
 * setViewListener can swap the view and the listener while polling runs, and the public
 * constructor polls on the main looper.
 */
package com.belbelix.sdk.mraid;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.View;

import com.belbelix.sdk.mraid.properties.MRAIDRectangle;

public class ExposeChecker {

    interface ExposureChangeListener {

        void onExposureChanged(float exposePercentage, @NonNull MRAIDRectangle visibleRectangle);
    }

    final long interval;

    final int screenWidth;

    final int screenHeight;

    @NonNull
    final Handler handler;

    @Nullable
    private View view;

    @Nullable
    private ExposureChangeListener listener;

    /**
     * The last rectangle seen. It starts empty, so a view that stays hidden or detached never
     * triggers a callback.
     */
    @NonNull
    private MRAIDRectangle currentVisibleRect;

    @NonNull
    final Runnable checkerRunnable = new Runnable() {
        @Override
        public void run() {
            // re-schedule the next check
            handler.postDelayed(checkerRunnable, interval);

            // calculate current exposure
            if (view != null) {
                final MRAIDRectangle visibleRectangle = calculateVisibleRectangle(view);
                // The new rectangle is stored even without a listener, so a listener attached
                // later hears nothing until the rectangle changes again.
                if (!currentVisibleRect.equals(visibleRectangle)) {
                    currentVisibleRect = visibleRectangle;
                    if (listener != null) {
                        final float expose = calculateExposure(
                                currentVisibleRect, screenWidth, screenHeight);
                        listener.onExposureChanged(expose, currentVisibleRect);
                    }
                }
            }
        }
    };

    ExposeChecker(long interval, @NonNull DisplayMetrics metrics) {
        // The screen size is captured once from the metrics and is not updated afterwards.
        this(interval, metrics.widthPixels, metrics.heightPixels, new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    ExposeChecker(long interval, int screenWidth, int screenHeight, @NonNull Handler handler) {
        this.interval = interval;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.handler = handler;
        currentVisibleRect = new MRAIDRectangle(0, 0, 0, 0);
    }

    /**
     * Example on a 1080x1920 screen: a 500x400 view at x -100, y 0 has area 200000. Its overlap is
     * 400 wide, min(400, 1080), by 400 high, which gives 80 percent.
     */
    static float calculateExposure(@NonNull MRAIDRectangle view, int screenWidth, int screenHeight) {
        // The product is int arithmetic and only widened after.
        final long viewArea = view.width * view.height;
        // a hidden or detached view reports an empty rectangle
        if (viewArea == 0) {
            return 0;
        }

        final long overlapWidth;
        if (view.x < 0) {
            // a view wider than the screen may overflow both edges
            overlapWidth = Math.max(0, Math.min(view.width + view.x, screenWidth));
        } else if (view.x + view.width > screenWidth) {
            // When the right edge is off screen, only the part from x to the screen edge counts,
            // and a view that starts past the edge counts as zero.
            overlapWidth = Math.max(0, screenWidth - view.x);
        } else {
            overlapWidth = view.width;
        }

        final long overlapHeight;
        if (view.y < 0) {
            overlapHeight = Math.max(0, Math.min(view.height + view.y, screenHeight));
        } else if (view.y + view.height > screenHeight) {
            overlapHeight = Math.max(0, screenHeight - view.y);
        } else {
            overlapHeight = view.height;
        }

        // Each overlap is at most the view's own size, so the result lies between 0 and 100.
        return 100.0F * (overlapWidth * overlapHeight) / viewArea;
    }

    static MRAIDRectangle calculateVisibleRectangle(@NonNull View view) {
        // Invisible or unattached views report the empty rectangle, which calculateExposure turns
        // into 0 percent.
        if (view.getVisibility() == View.VISIBLE && view.getParent() != null) {
            final int[] location = new int[2];
            // Uses screen coordinates, not parent-relative ones, so the rectangle can be compared
            // with the screen size.
            view.getLocationOnScreen(location);
            final int x = location[0];
            final int y = location[1];
            final int w = view.getWidth();
            final int h = view.getHeight();
            return new MRAIDRectangle(x, y, w, h);
        }
        return new MRAIDRectangle(0, 0, 0, 0);
    }

    public void setViewListener(final @Nullable View view,
                                final @Nullable ExposureChangeListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void start() {
        // make sure to stop before starting
        stop();
        handler.postDelayed(checkerRunnable, interval);
    }

    public void stop() {
        handler.removeCallbacks(checkerRunnable);
    }
}
