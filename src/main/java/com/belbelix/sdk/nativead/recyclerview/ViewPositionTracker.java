/*
 * Tracks the span of adapter positions laid out in one RecyclerView and tells its listener when
 * that span changes. Each scroll or layout pass recomputes the span from the attached children and
 * caches it, so a pass that yields the same span does not notify again.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Printer;

/**
 * Follows which adapter positions a RecyclerView shows, after each scroll and layout.
 */
public class ViewPositionTracker extends RecyclerView.OnScrollListener {

    public interface Listener {
        void onVisibleRangeChanged(@NonNull VisibleRange range);
    }

    @NonNull
    private final Listener listener;
    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private VisibleRange visibleRange;

    public ViewPositionTracker(@NonNull Listener listener) {
        this.listener = listener;
    }

    public void addRecyclerViewForTracking(@NonNull RecyclerView recyclerView) {
        // Detaching first keeps at most one view tracked and clears the old range before the new
        // view reports.
        removeRecyclerViewFromTracking();
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(this);
    }

    public void removeRecyclerViewFromTracking() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this);
            recyclerView = null;
        }
        visibleRange = null;
    }

    /**
     * @return null while nothing is shown.
     */
    @Nullable
    public VisibleRange getVisibleRange() {
        return visibleRange;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        // Any real position replaces these starting values, so last stays -1 only when no child
        // has an adapter position.
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (int i = 0; i < view.getChildCount(); i++) {
            int position = view.getChildAdapterPosition(view.getChildAt(i));
            // Children without an adapter position report NO_POSITION and are left out of the
            // span.
            if (position != RecyclerView.NO_POSITION) {
                first = Math.min(first, position);
                last = Math.max(last, position);
            }
        }
        VisibleRange range = last < 0 ? null : new VisibleRange(first, last);
        // A pass with no positioned children keeps the previous range; e.g. children at 3..7 seen
        // twice in a row notify only once.
        if (range != null && !range.equals(visibleRange)) {
            visibleRange = range;
            listener.onVisibleRangeChanged(range);
        }
    }

    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "ViewPositionTracker visible " + visibleRange);
    }
}
