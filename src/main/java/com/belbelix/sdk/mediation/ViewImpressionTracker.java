/*
 * Polls one view on the main thread until it has stayed visible long enough to count as an
 * impression. start() posts the check runnable. Each run asks the checker about the view, keeps
 * visibleSince as the start of the current visible streak, and then either calls the listener or
 * re-posts itself after CHECK_INTERVAL_MILLIS. stop() removes a pending run.
 */
package com.belbelix.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Checks a view every CHECK_INTERVAL_MILLIS; once it has stayed visible for the options' time,
 * the listener records one impression and tracking ends.
 */
public class ViewImpressionTracker {

    private static final long CHECK_INTERVAL_MILLIS = 250;

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final View view;
    @NonNull
    private final Listener listener;
    @NonNull
    private final ImpressionOptions options;
    @NonNull
    private final VisibilityOptions visibilityOptions;
    @NonNull
    private final VisibilityChecker checker;
    /**
     * -1 means the view was not visible at the last check; otherwise it is the elapsedRealtime at
     * which the current unbroken visible streak began.
     */
    private long visibleSince = -1;
    @NonNull
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!checker.isVisible(view, visibilityOptions)) {
                // Any invisible check resets the streak, so the visible time must be continuous
                // rather than summed across gaps.
                visibleSince = -1;
            } else if (visibleSince < 0) {
                visibleSince = SystemClock.elapsedRealtime();
            }
            // Example: with timeMillis 1000 and checks every 250 ms, a view first seen at t=0 is
            // recorded at the check near t=1000. With timeMillis 0 it is recorded at the first
            // visible check. Not re-posting after recording ends the polling.
            if (visibleSince >= 0 && SystemClock.elapsedRealtime() - visibleSince >= options.timeMillis) {
                listener.recordImpression(view);
            } else {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
        }
    };

    ViewImpressionTracker(@NonNull View view, @NonNull Listener listener, @NonNull ImpressionOptions options,
                          @NonNull VisibilityChecker checker) {
        this.view = view;
        this.listener = listener;
        this.options = options;
        this.visibilityOptions = new VisibilityOptions(options.visibilityPercent);
        this.checker = checker;
    }

    void start() {
        handler.post(check);
    }

    void stop() {
        handler.removeCallbacks(check);
    }

    public interface Listener {
        void recordImpression(@NonNull View view);
    }
}
