package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The view and all its ancestors are shown, and enough of its area is on screen.
 */
public class HierarchyVisibilityChecker extends VisibilityChecker {

    @Override
    public boolean isVisible(@NonNull View view, @NonNull VisibilityOptions options) {
        // isShown() is false when any ancestor is hidden or the view sits in no window.
        return view.isShown() && hasVisibleArea(view, options);
    }
}
