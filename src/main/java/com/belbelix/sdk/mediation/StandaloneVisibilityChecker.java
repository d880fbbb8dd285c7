package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Looks at the view alone: VISIBLE and enough of its area on screen.
 */
public class StandaloneVisibilityChecker extends VisibilityChecker {

    @Override
    public boolean isVisible(@NonNull View view, @NonNull VisibilityOptions options) {
        // Only the view's own visibility flag is read here, not its ancestors'.
        return view.getVisibility() == View.VISIBLE && hasVisibleArea(view, options);
    }
}
