/*
 * Builds a horizontal row of three text buttons for an inline video player and routes each tap to
 * a listener set on the builder. The panel keeps its own sound and fullscreen flags, which the
 * player pushes in through playing, completed and adjustSoundButton, and a tap on the sound or
 * fullscreen button calls the action opposite to that flag. Replay is visible only from completed
 * until the next playing call.
 */
package com.belbelix.sdk.nativead.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The row of in-feed player buttons: replay, sound on/off and fullscreen on/off.
 */
@SuppressLint("ViewConstructor")
public class ButtonPanelView extends LinearLayout implements View.OnClickListener {

    /**
     * Collects the optional listeners; the built panel keeps this builder and reads its fields at
     * tap time, so setters called after build still take effect.
     */
    public static class Builder {

        @Nullable
        private OnFullscreenClickListener fullscreenClickListener;
        @Nullable
        private OnReplayClickListener replayClickListener;
        @Nullable
        private OnSoundClickListener soundClickListener;

        @NonNull
        public Builder setFullscreenClickListener(@Nullable OnFullscreenClickListener listener) {
            this.fullscreenClickListener = listener;
            return this;
        }

        @NonNull
        public Builder setReplayClickListener(@Nullable OnReplayClickListener listener) {
            this.replayClickListener = listener;
            return this;
        }

        @NonNull
        public Builder setSoundClickListener(@Nullable OnSoundClickListener listener) {
            this.soundClickListener = listener;
            return this;
        }

        @NonNull
        public ButtonPanelView build(@NonNull Context context) {
            return new ButtonPanelView(context, this);
        }
    }

    public interface OnReplayClickListener {

        void onReplayClicked();
    }

    public interface OnFullscreenClickListener {

        void onFullscreenOnClicked();

        void onFullscreenOffClicked();
    }

    public interface OnSoundClickListener {

        void onSoundOnClicked();

        void onSoundOffClicked();
    }

    @NonNull
    private final Builder config;
    @NonNull
    private final Button replayButton;
    @NonNull
    private final Button soundButton;
    @NonNull
    private final Button fullscreenButton;
    /**
     * Set only through playing, completed and adjustSoundButton; onClick reads them to choose
     * which callback fires.
     */
    private boolean soundOn;
    private boolean fullscreen;

    private ButtonPanelView(@NonNull Context context, @NonNull Builder config) {
        super(context);
        this.config = config;
        // Pushes the buttons to the bottom center of the panel's area.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        replayButton = addButton(context, "Replay");
        soundButton = addButton(context, "Sound on");
        fullscreenButton = addButton(context, "Fullscreen");
        // Replay stays hidden until completed is called.
        replayButton.setVisibility(GONE);
    }

    @NonNull
    private Button addButton(@NonNull Context context, @NonNull String text) {
        final Button button = new Button(context);
        button.setText(text);
        // All three buttons share this panel as their click listener, and onClick tells them apart
        // by identity.
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        setVisibility(INVISIBLE);
    }

    public void playing(boolean soundOn, boolean fullscreen) {
        this.fullscreen = fullscreen;
        fullscreenButton.setText(fullscreen ? "Exit fullscreen" : "Fullscreen");
        replayButton.setVisibility(GONE);
        adjustSoundButton(soundOn);
    }

    /**
     * At the end replay is offered and the panel shows without a tap.
     */
    public void completed(boolean soundOn) {
        replayButton.setVisibility(VISIBLE);
        adjustSoundButton(soundOn);
        show();
    }

    /**
     * The button offers the opposite of the current sound state.
     */
    public void adjustSoundButton(boolean soundOn) {
        this.soundOn = soundOn;
        soundButton.setText(soundOn ? "Sound off" : "Sound on");
    }

    @Override
    public void onClick(View v) {
        // A tap on a button whose listener is not set does nothing.
        if (v == replayButton && config.replayClickListener != null) {
            config.replayClickListener.onReplayClicked();
        } else if (v == soundButton && config.soundClickListener != null) {
            // E.g. with soundOn true the button reads Sound off and a tap calls onSoundOffClicked;
            // the panel does not flip its own flag, so the label changes only when the player
            // reports the new state back.
            if (soundOn) {
                config.soundClickListener.onSoundOffClicked();
            } else {
                config.soundClickListener.onSoundOnClicked();
            }
        } else if (v == fullscreenButton && config.fullscreenClickListener != null) {
            if (fullscreen) {
                config.fullscreenClickListener.onFullscreenOffClicked();
            } else {
                config.fullscreenClickListener.onFullscreenOnClicked();
            }
        }
    }
}
