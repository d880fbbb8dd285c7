package com.belbelix.sdk.mraid.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbelix.sdk.mraid.MraidActionException;
import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;

public final class MRAIDUiHelper {

    private MRAIDUiHelper() {
    }

    private static int toPx(@NonNull Context context, int dp) {
        // The result is truncated toward zero. At density 1.5, 15dp gives 22px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Places the resized ad at the ad view's position moved by the offsets, with margins relative
     * to the root view. Unless offscreen is allowed, the ad is moved back inside the root view, and
     * an ad larger than the root view is refused.
     */
    @NonNull
    public static ViewGroup.MarginLayoutParams createResizedLayoutParams(
            @NonNull Context context, @NonNull MRAIDResizeProperties properties,
            @NonNull Rect adViewPx, @NonNull Rect rootViewPx) throws MraidActionException {
        final int width = toPx(context, properties.width);
        final int height = toPx(context, properties.height);
        // Margins are measured from the root view's top left, so the params are meant for a layout
        // filling the root view.
        int left = adViewPx.left - rootViewPx.left + toPx(context, properties.offsetX);
        int top = adViewPx.top - rootViewPx.top + toPx(context, properties.offsetY);

        if (!properties.allowOffscreen) {
            // This check runs before clamping. Without it, a negative room such as rootWidth -
            // width would clamp to 0 and silently crop the ad.
            if (width > rootViewPx.width() || height > rootViewPx.height()) {
                throw new MraidActionException("Resize properties [" + properties.width + "x"
                        + properties.height + "] exceed the available space", "resize");
            }
            // Example at density 2.0: the ad is 300dp (600px) wide, the root is 720px, and left is
            // 100 + 20dp (40px) = 140. Left is clamped to min(140, 120) = 120.
            left = Math.max(0, Math.min(left, rootViewPx.width() - width));
            top = Math.max(0, Math.min(top, rootViewPx.height() - height));
        }

        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }
}
