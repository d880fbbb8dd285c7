/*
 * Keeps at most one running ViewImpressionTracker per view, keyed by the view in a WeakHashMap.
 * add() swaps in a new tracker and stops the one it replaces; clear() stops all trackers and then
 * empties the map.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds one impression tracker per view.
 */
public class ViewImpressionTrackerManager {

    @NonNull
    private final Map<View, ViewImpressionTracker> trackers = new WeakHashMap<>();

    /**
     * Starts tracking the view, replacing an earlier tracker of the same view.
     */
    public void add(@NonNull View view, @NonNull ViewImpressionTracker.Listener listener,
                    @NonNull ImpressionOptions options, @NonNull VisibilityChecker checker) {
        final ViewImpressionTracker tracker = new ViewImpressionTracker(view, listener, options, checker);
        final ViewImpressionTracker previous = trackers.put(view, tracker);
        if (previous != null) {
            // Stopping the replaced tracker keeps two polls from running for one view and
            // recording it twice.
            previous.stop();
        }
        tracker.start();
    }

    public void clear() {
        for (ViewImpressionTracker tracker : trackers.values()) {
            // Each tracker is stopped before the map is cleared, because once removed from the map
            // its pending posts could no longer be reached from here.
            tracker.stop();
        }
        trackers.clear();
    }
}
