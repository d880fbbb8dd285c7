/*
 * Builds a LinearLayout of Buttons from a Builder and reports taps to the listeners the Builder
 * holds. The player moves the panel through its states by calling playing, paused and completed.
 * These flip the play button between Play and Pause and swap it for Replay at the end. A playing
 * flag decides whether a tap means pause or play. The Builder is kept as the configuration:
 * listeners set on it after build still take effect, but mediaModel and closeEnabled are read only
 * once, in the constructor.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belbelix.sdk.vast.domain.VastMediaModel;

/**
 * The row of player buttons: close (when enabled), info (when the video has a click-through),
 * play/pause and replay.
 */
@SuppressLint("ViewConstructor")
class ButtonPanelView extends LinearLayout implements View.OnClickListener {

    static class Builder {

        @Nullable
        private VastMediaModel mediaModel;
        private boolean closeEnabled;
        @Nullable
        private OnCloseClickListener closeClickListener;
        @Nullable
        private OnInfoClickListener infoClickListener;
        @Nullable
        private OnPlayClickListener playClickListener;
        @Nullable
        private OnReplayClickListener replayClickListener;

        @NonNull
        Builder setMediaModel(@Nullable VastMediaModel mediaModel) {
            this.mediaModel = mediaModel;
            return this;
        }

        @NonNull
        Builder setCloseEnabled(boolean closeEnabled) {
            this.closeEnabled = closeEnabled;
            return this;
        }

        @NonNull
        Builder setCloseClickListener(@Nullable OnCloseClickListener listener) {
            this.closeClickListener = listener;
            return this;
        }

        @NonNull
        Builder setInfoClickListener(@Nullable OnInfoClickListener listener) {
            this.infoClickListener = listener;
            return this;
        }

        @NonNull
        Builder setPlayClickListener(@Nullable OnPlayClickListener listener) {
            this.playClickListener = listener;
            return this;
        }

        @NonNull
        Builder setReplayClickListener(@Nullable OnReplayClickListener listener) {
            this.replayClickListener = listener;
            return this;
        }

        @NonNull
        ButtonPanelView build(@NonNull Context context) {
            return new ButtonPanelView(context, this);
        }
    }

    interface OnCloseClickListener {

        void onCloseClicked();
    }

    interface OnInfoClickListener {

        void onInfoClicked(@NonNull String url);
    }

    interface OnPlayClickListener {

        void onPlayClicked();

        void onPauseClicked();
    }

    interface OnReplayClickListener {

        void onReplayClicked();
    }

    @NonNull
    private final Builder config;
    @Nullable
    private final String infoUrl;
    @NonNull
    private final Button closeButton;
    @NonNull
    private final Button infoButton;
    @NonNull
    private final Button playButton;
    @NonNull
    private final Button replayButton;
    private boolean playing;

    private ButtonPanelView(@NonNull Context context, @NonNull Builder config) {
        super(context);
        this.config = config;
        // The info URL is read once here. A null model or an empty link leaves the Info button
        // hidden for the life of the panel.
        this.infoUrl = config.mediaModel == null ? null : config.mediaModel.videoClickThroughUrl;
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Buttons are added in this order, so left to right they read Close, Info, Play, Replay. A
        // hidden button is GONE and takes no space.
        closeButton = addButton(context, "Close", config.closeEnabled);
        infoButton = addButton(context, "Info", !TextUtils.isEmpty(infoUrl));
        playButton = addButton(context, "Play", true);
        // Replay starts hidden, and only completed makes it visible.
        replayButton = addButton(context, "Replay", false);
    }

    @NonNull
    private Button addButton(@NonNull Context context, @NonNull String text, boolean visible) {
        final Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        button.setVisibility(visible ? VISIBLE : GONE);
        addView(button);
        return button;
    }

    void show() {
        setVisibility(VISIBLE);
    }

    void hide() {
        // INVISIBLE keeps the panel's space in the parent layout, unlike the GONE used for single
        // buttons and for CompanionView.
        setVisibility(INVISIBLE);
    }

    void playing() {
        playing = true;
        playButton.setText("Pause");
        // Brings the play button back after completed hid it, for example when a replay restarts
        // playback, and hides replay again.
        playButton.setVisibility(VISIBLE);
        replayButton.setVisibility(GONE);
    }

    void paused() {
        // Button visibility is left as it is, so after completed a call to paused does not bring
        // the play button back.
        playing = false;
        playButton.setText("Play");
    }

    /**
     * At the end only replay is offered, and the panel shows without a tap.
     */
    void completed() {
        playing = false;
        playButton.setVisibility(GONE);
        replayButton.setVisibility(VISIBLE);
        show();
    }

    @Override
    public void onClick(View v) {
        // The checks on v compare identity against the buttons this panel created. Each branch
        // also needs its listener, so a tap with no listener set does nothing.
        if (v == closeButton && config.closeClickListener != null) {
            config.closeClickListener.onCloseClicked();
        } else if (v == infoButton && config.infoClickListener != null && infoUrl != null) {
            config.infoClickListener.onInfoClicked(infoUrl);
        } else if (v == playButton && config.playClickListener != null) {
            // Example: after playing(), a tap calls onPauseClicked, but the text stays Pause until
            // the player answers with paused(). onClick never changes the playing flag itself.
            if (playing) {
                config.playClickListener.onPauseClicked();
            } else {
                config.playClickListener.onPlayClicked();
            }
        } else if (v == replayButton && config.replayClickListener != null) {
            config.replayClickListener.onReplayClicked();
        }
    }
}
