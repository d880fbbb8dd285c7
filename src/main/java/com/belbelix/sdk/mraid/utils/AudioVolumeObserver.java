/*
 * On each settings change, recomputes the music stream volume as a percentage of its maximum and
 * passes it on only when it differs from the last value. start records a baseline before
 * registering, so the first callback is compared against the volume at start. stop unregisters and
 * drops the listener.
 */
package com.belbelix.sdk.mraid.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Watches the system settings for changes of the music stream volume and reports it in percent.
 */
public class AudioVolumeObserver extends ContentObserver {

    public interface OnAudioVolumeChangedListener {
        void onAudioVolumeChanged(float currentVolume);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final AudioManager audioManager;
    @Nullable
    private OnAudioVolumeChangedListener listener;
    private float lastVolume;

    public AudioVolumeObserver(@NonNull Context context) {
        // The main looper's handler makes onChange run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private float getVolume() {
        // Float arithmetic keeps fractions; for example, level 7 of a maximum of 15 gives about
        // 46.67.
        return 100.0F * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void start(@NonNull OnAudioVolumeChangedListener listener) {
        this.listener = listener;
        lastVolume = getVolume();
        // With descendants included, a change to any system setting triggers onChange, not only
        // volume changes.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(this);
        listener = null;
    }

    @Override
    public void onChange(boolean selfChange) {
        final float volume = getVolume();
        // Comparing with lastVolume filters out unrelated setting changes. A null listener after
        // stop makes late notifications do nothing.
        if (listener != null && volume != lastVolume) {
            lastVolume = volume;
            listener.onAudioVolumeChanged(volume);
        }
    }
}
