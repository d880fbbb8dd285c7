/*
 * Wraps a VastWebView that starts loading the companion's resource as soon as it is built. Clicks
 * and load failures are passed to an optional Listener. The Builder returns null when there is no
 * model, so callers must check the result before adding the view. Nothing here shows or hides the
 * view on its own; the owner calls show and hide.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.vast.domain.VastCompanionAdModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;

/**
 * Shows the VAST companion ad at the end of the video.
 */
@SuppressLint("ViewConstructor")
class CompanionView extends VastWebView implements View.OnClickListener {

    static class Builder {

        @Nullable
        private VastCompanionAdModel companionModel;
        @Nullable
        private Listener listener;

        @NonNull
        Builder setCompanionModel(@Nullable VastCompanionAdModel companionModel) {
            this.companionModel = companionModel;
            return this;
        }

        @NonNull
        Builder setListener(@Nullable Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns null when there is no companion.
         */
        @Nullable
        CompanionView build(@NonNull Context context) {
            // The listener may still be null here, so each callback checks it before use.
            return companionModel == null ? null : new CompanionView(context, companionModel, listener);
        }
    }

    interface Listener {

        void companionClicked(@NonNull String clickThroughUrl);

        void failedToLoadCompanion();
    }

    @NonNull
    private final VastCompanionAdModel companionModel;
    @Nullable
    private final Listener listener;

    private CompanionView(@NonNull Context context, @NonNull VastCompanionAdModel companionModel,
                          @Nullable Listener listener) {
        super(context);
        this.companionModel = companionModel;
        this.listener = listener;
        setOnVastClickListener(this);
        // Loading begins in the constructor, so the resource is fetched whether or not the view is
        // ever shown.
        loadResource(companionModel.resource);
    }

    void show() {
        setVisibility(VISIBLE);
    }

    void hide() {
        // GONE removes the companion from the layout, unlike ButtonPanelView.hide, which keeps its
        // space.
        setVisibility(GONE);
    }

    @Override
    protected void onFailedToLoadResource() {
        if (listener != null) {
            listener.failedToLoadCompanion();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The model's clickThroughUrl is passed as it is, with no check for null or empty.
            listener.companionClicked(companionModel.clickThroughUrl);
        }
    }
}
