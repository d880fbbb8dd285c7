package com.belbelix.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Helper method that creates a {@link Rect} object using standard rectangular coordinates.
     *
     * @param x      The x coordinate of the rectangle.
     * @param y      The y coordinate of the rectangle.
     * @param width  The width dimension.
     * @param height The height dimension.
     * @return A {@link Rect} object.
     */
    @NonNull
    public static Rect createRect(final int x, final int y, final int width, final int height) {
        // Right and bottom are exclusive edges, so (10, 20, 100, 50) gives Rect(10, 20, 110, 70);
        // negative sizes are not rejected.
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * Returns the on screen bounds of a {@link View}.
     *
     * @param view View which bounds are requested.
     * @return The bounds represented in a {@link Rect} of the requested
     * {@link View}.
     */
    @NonNull
    static Rect getLocationOnScreen(@NonNull final View view) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int x = location[0];
        final int y = location[1];
        // Screen coordinates include the status bar and any window offset, so this can differ from
        // the view's position inside its own window.
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    @NonNull
    static String getOrientationString(final int requestedOrientation) {
        // Only three orientation constants get a name; sensor, reverse and user orientations all
        // report UNKNOWN.
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return "UNSPECIFIED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Prefers the content frame so callers measure the area below the title and status bars, not
     * the whole decor view.
     */
    @Nullable
    static View getRootView(@NonNull final View view) {
        final Context context = view.getContext();
        if (context instanceof Activity) {
            // Returns null if the activity's content frame has no view with that id, even though
            // the view itself is attached.
            return ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }
        final View rootView = view.getRootView();
        if (rootView == null) {
            return null;
        }
        final View contentView = rootView.findViewById(android.R.id.content);
        // Falls back to the topmost view when no content frame exists, as for views in a dialog or
        // a detached hierarchy.
        return contentView == null ? rootView : contentView;
    }

    @NonNull
    static String getVisibilityString(final int visibility) {
        // Any value other than the three visibility constants maps to UNKNOWN instead of throwing.
        switch (visibility) {
            case View.GONE:
                return "GONE";
            case View.VISIBLE:
                return "VISIBLE";
            case View.INVISIBLE:
                return "INVISIBLE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Removes view from there parent ViewGroup if available.
     *
     * @param view The view to remove from parent.
     */
    public static void removeFromParent(@Nullable final View view) {
        // A null view or a view with no parent is silently ignored.
        final ViewParent parent = view == null ? null : view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
