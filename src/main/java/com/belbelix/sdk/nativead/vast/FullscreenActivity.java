/*
 * Plays a VAST video full screen, built from the model handed over through the FullscreenState
 * singleton and from the start position and volume passed as intent extras. The static start
 * method stores the callback in a static field before launching, and each player event the view
 * reports is forwarded to that callback when one is set. Without a handed-over model the activity
 * finishes at once.
 */
package com.belbelix.sdk.nativead.vast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativead.listeners.NativeAdVastPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

/**
 * Plays the ad of {@link FullscreenState#getIn()} in fullscreen from the position and volume it
 * is started with, and reports its events to the inline view's callback.
 */
public class FullscreenActivity extends Activity implements NativeAdVastPlayerViewListener {

    @NonNull
    private static final String EXTRA_POSITION = "position";
    @NonNull
    private static final String EXTRA_VOLUME = "volume";

    /**
     * Static because an intent cannot carry this object; each start call replaces it, null
     * included.
     */
    @Nullable
    private static FullscreenCallback callback;

    public static void start(@NonNull Activity activity, long position, float volume,
                             @Nullable FullscreenCallback fullscreenCallback) {
        callback = fullscreenCallback;
        activity.startActivity(new Intent(activity, FullscreenActivity.class)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_VOLUME, volume));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FullscreenState must hold an In before this activity is created, or there is nothing to
        // play.
        final FullscreenState.In in = FullscreenState.getInstance().getIn();
        final VastModel model = in == null ? null : in.vastModel;
        // Missing extras default to position 0 and volume 0.
        final NativeVastPlayerView view = model == null ? null : new NativeVastPlayerView.Builder()
                .setVastModel(model)
                .setVastPlayer(VastPlayer.buildDefault(this))
                .setTracker(EventTracker.buildDefault(model))
                .setPlaybackState(new PlaybackState(getIntent().getLongExtra(EXTRA_POSITION, 0L),
                        getIntent().getFloatExtra(EXTRA_VOLUME, 0f)))
                .build(this);
        // Without a model no view can be built, so the activity closes instead of showing an empty
        // screen, and no callback fires.
        if (view == null) {
            finish();
            return;
        }
        view.setListener(this);
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
    }

    @Override
    public void onStarted() {
        if (callback != null) {
            callback.onStarted();
        }
    }

    @Override
    public void onCompleted() {
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onClick() {
        if (callback != null) {
            callback.onClick();
        }
    }
}
