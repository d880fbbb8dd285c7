package com.belbelix.sdk.mediation;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Decides whether a view is visible enough.
 */
public abstract class VisibilityChecker {

    public abstract boolean isVisible(@NonNull View view, @NonNull VisibilityOptions options);

    /**
     * True when the view is attached and at least the options' percent of its area is on screen.
     */
    static boolean hasVisibleArea(@NonNull View view, @NonNull VisibilityOptions options) {
        final Rect rect = new Rect();
        // Long, since 100 x area can overflow an int.
        final long area = (long) view.getWidth() * view.getHeight();
        if (view.getParent() == null || area <= 0 || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Example: a 320x50 view at 50 % needs 100 * visible >= 50 * 16000, so at least 8000 px on
        // screen.
        return 100L * rect.width() * rect.height() >= options.minVisiblePercent * area;
    }
}
