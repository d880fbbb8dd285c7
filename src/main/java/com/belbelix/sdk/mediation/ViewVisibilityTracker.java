/*
 * Wraps a VisibilityTracker that watches a single view and turns its per-check lists into change
 * events. It remembers the last reported state in visible and calls its own listener only when
 * that state flips. from() makes itself the inner tracker's listener and then adds the view. stop,
 * resume and destroy pass straight through to the inner tracker.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

/**
 * Tracks one view and reports when it becomes visible or invisible.
 */
public class ViewVisibilityTracker implements VisibilityTracker.Listener {

    @NonNull
    private final VisibilityTracker tracker;
    @Nullable
    private Listener listener;
    /**
     * Null before the first report and after resume(), so the next check always reports; otherwise
     * it holds the state last passed to the listener.
     */
    @Nullable
    private Boolean visible;

    private ViewVisibilityTracker(@NonNull VisibilityTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Reports go to the listener set afterwards with setListener; checks that run before then are
     * dropped.
     */
    @Nullable
    public static ViewVisibilityTracker from(@NonNull View view, @NonNull VisibilityOptions options,
                                             @NonNull VisibilityChecker checker) {
        final ViewVisibilityTracker viewTracker = new ViewVisibilityTracker(VisibilityTracker.build(view.getContext()));
        viewTracker.tracker.setListener(viewTracker);
        viewTracker.tracker.addView(view, checker, options);
        return viewTracker;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void stop() {
        tracker.stop();
    }

    /**
     * Resumes tracking; the next check reports the current state again.
     */
    public void resume() {
        visible = null;
        tracker.resume();
    }

    public void destroy() {
        tracker.destroy();
    }

    @Override
    public void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews) {
        final boolean nowVisible = !visibleViews.isEmpty();
        // With no listener the check is dropped and visible stays unchanged, so the first check
        // after setListener still reports. A repeat of the last state, such as visible twice in a
        // row, returns here.
        if (listener == null || (visible != null && visible == nowVisible)) {
            return;
        }
        visible = nowVisible;
        if (nowVisible) {
            // Only one view is tracked, so the non-empty list holds that view first.
            listener.onViewVisible(visibleViews.get(0));
        } else {
            listener.onViewInvisible(invisibleViews.get(0));
        }
    }

    public interface Listener {
        void onViewVisible(@NonNull View view);

        void onViewInvisible(@NonNull View view);
    }
}
