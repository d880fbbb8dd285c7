package com.belbelix.sdk.mraid.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds resized content with an invisible 50dp close region in its top right corner; the creative
 * draws its own close mark there.
 */
public class ClosableLayout extends FrameLayout {

    private static final int CLOSE_REGION_SIZE = 50; //DPs

    public interface Listener {
        void onCloseClicked();
    }

    @Nullable
    private Listener listener;

    public ClosableLayout(@NonNull Context context) {
        super(context);
        // The size is truncated to whole pixels. At density 2.0, 50dp is 100px.
        final int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CLOSE_REGION_SIZE, getResources().getDisplayMetrics());
        final View closeRegion = new View(context);
        closeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before a listener is set, or after it is cleared, are ignored.
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        addView(closeRegion, new LayoutParams(sizePx, sizePx, Gravity.TOP | Gravity.RIGHT));
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Adds the content below the close region.
     */
    public void addContent(@NonNull View content) {
        // Index 0 puts the content at the bottom of the z-order. The close region stays on top and
        // gets touches in that corner first.
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
