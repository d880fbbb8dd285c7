/*
 * Batches visibility checks for a set of views on the main looper. Adding a view registers this as
 * a pre-draw listener on its tree observer and schedules a check. Every pre-draw also schedules
 * one, but checkScheduled collapses these so at most one check is pending, running
 * CHECK_DELAY_MILLIS later. A check sorts every tracked view into visible or invisible using that
 * view's own checker and options, and hands both lists to the listener each time, even when
 * nothing changed. stop() cancels the pending check and blocks scheduling until resume();
 * destroy() also unregisters from the observers and forgets the views and listener.
 */
package com.belbelix.sdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Printer;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches a set of views: after a draw (at most every CHECK_DELAY_MILLIS) it checks each view and
 * reports the visible and invisible ones to the listener.
 */
public class VisibilityTracker implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Delay from the first trigger to the check; further draws during this delay add no extra
     * checks.
     */
    private static final long CHECK_DELAY_MILLIS = 100;

    /**
     * Each view maps to the checker and options given when it was added; the keys are held weakly
     * by the WeakHashMap.
     */
    @NonNull
    private final Map<View, TrackedView> views = new WeakHashMap<>();
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkViews();
        }
    };
    @Nullable
    private Listener listener;
    /**
     * True while a check is posted and has not yet run; it is cleared at the start of checkViews
     * and by stop(), keeping the flag in step with the handler queue.
     */
    private boolean checkScheduled;
    private boolean stopped;

    VisibilityTracker() {
    }

    /**
     * Each call returns a new tracker with no views, no listener and no scheduled check.
     */
    @NonNull
    public static VisibilityTracker build(@NonNull Context context) {
        return new VisibilityTracker();
    }

    public void addView(@NonNull View view, @NonNull VisibilityChecker checker, @NonNull VisibilityOptions options) {
        // Registering only for a new key avoids adding this listener twice to the same observer;
        // re-adding a view just replaces its checker and options.
        if (!views.containsKey(view)) {
            view.getViewTreeObserver().addOnPreDrawListener(this);
        }
        views.put(view, new TrackedView(checker, options));
        scheduleCheck();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Stops reporting until resume().
     */
    public void stop() {
        stopped = true;
        handler.removeCallbacks(check);
        // If the flag were left true, scheduleCheck would take a check as pending and none would
        // run after resume().
        checkScheduled = false;
    }

    public void resume() {
        stopped = false;
        // resume() schedules a check right away rather than waiting for the next draw.
        scheduleCheck();
    }

    public void destroy() {
        stop();
        // Unregistering needs each view's observer, so it must happen before views.clear().
        for (View view : views.keySet()) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        views.clear();
        listener = null;
    }

    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + this + " views: " + views.size() + (stopped ? " stopped" : ""));
    }

    @Override
    public boolean onPreDraw() {
        scheduleCheck();
        // Returning true lets the draw proceed; the tracker only observes.
        return true;
    }

    void scheduleCheck() {
        if (!checkScheduled && !stopped) {
            checkScheduled = true;
            handler.postDelayed(check, CHECK_DELAY_MILLIS);
        }
    }

    private void checkViews() {
        checkScheduled = false;
        final List<View> visible = new ArrayList<>();
        final List<View> invisible = new ArrayList<>();
        // Example: with views A and B where only A passes its checker, the listener gets visible
        // [A] and invisible [B].
        for (Map.Entry<View, TrackedView> entry : views.entrySet()) {
            final TrackedView tracked = entry.getValue();
            (tracked.checker.isVisible(entry.getKey(), tracked.options) ? visible : invisible).add(entry.getKey());
        }
        // With no listener the results are dropped, and the next check waits for a draw, addView
        // or resume().
        if (listener != null) {
            listener.onVisibilityChanged(visible, invisible);
        }
    }

    private static class TrackedView {
        @NonNull
        final VisibilityChecker checker;
        @NonNull
        final VisibilityOptions options;

        TrackedView(@NonNull VisibilityChecker checker, @NonNull VisibilityOptions options) {
            this.checker = checker;
            this.options = options;
        }
    }

    public interface Listener {
        void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews);
    }
}
