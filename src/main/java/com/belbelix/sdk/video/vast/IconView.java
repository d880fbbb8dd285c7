/*
 * Wraps a VastWebView that loads the icon resource at construction and reveals it as playback
 * moves on. The player feeds positions to adjustVisibility, which shows the icon at or past the
 * model's offset. The shown flag makes iconShown fire once per view. Clicks go to the Listener
 * with the model's click-through URL. getTargetWidth and getTargetHeight give the pixel size the
 * owner should lay the view out at.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.vast.domain.VastIconModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;

/**
 * Shows the VAST icon once playback reaches the icon's offset.
 */
@SuppressLint("ViewConstructor")
class IconView extends VastWebView implements View.OnClickListener {

    static class Builder {

        @Nullable
        private VastIconModel iconModel;
        @Nullable
        private Listener listener;

        @NonNull
        Builder setIconModel(@Nullable VastIconModel iconModel) {
            this.iconModel = iconModel;
            return this;
        }

        @NonNull
        Builder setListener(@Nullable Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns null when there is no icon.
         */
        @Nullable
        IconView build(@NonNull Context context) {
            return iconModel == null ? null : new IconView(context, iconModel, listener);
        }
    }

    interface Listener {

        void iconClicked(@NonNull String clickThroughUrl);

        void iconShown();
    }

    @NonNull
    private final VastIconModel iconModel;
    @Nullable
    private final Listener listener;
    private boolean shown;

    private IconView(@NonNull Context context, @NonNull VastIconModel iconModel, @Nullable Listener listener) {
        super(context);
        this.iconModel = iconModel;
        this.listener = listener;
        setOnVastClickListener(this);
        loadResource(iconModel.resource);
    }

    /**
     * The icon's size in pixels; the VAST size is taken as density-independent.
     */
    int getTargetWidth() {
        // Example: a width of 45 at density 1.5 gives 67.5, which the cast truncates to 67 pixels.
        return (int) (iconModel.width * getResources().getDisplayMetrics().density);
    }

    int getTargetHeight() {
        return (int) (iconModel.height * getResources().getDisplayMetrics().density);
    }

    void hide() {
        setVisibility(GONE);
    }

    /**
     * Shows the icon from its offset on and reports the first showing.
     */
    void adjustVisibility(long progressMillis) {
        // Earlier positions change nothing. The icon is also not hidden when progress moves back,
        // because only hide sets GONE.
        if (progressMillis >= iconModel.offset) {
            setVisibility(VISIBLE);
            if (!shown && listener != null) {
                listener.iconShown();
            }
            // shown is set even when there is no listener, so iconShown is reported at most once
            // per view.
            shown = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.iconClicked(iconModel.clickThroughUrl);
        }
    }
}
