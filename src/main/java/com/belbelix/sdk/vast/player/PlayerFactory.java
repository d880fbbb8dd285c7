/*
 * Creates the VideoPlayer for VAST playback. It tries the ExoPlayer-based factory first and falls
 * back to the MediaPlayer one when that returns null. Each player is wrapped in a decorator that
 * passes every call straight through, on the caller's thread, except setListener. setListener
 * wraps the listener so that each callback is posted to the main looper instead of running on
 * whatever thread the underlying player uses. The factory keeps only the application context,
 * which it passes to whichever implementation it builds.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.player.exoplayer.BelbelixExoPlayerFactory;
import com.belbelix.sdk.vast.player.mediaplayer.MediaPlayerFactory;
import com.belbelix.sdk.vast.util.VASTLog;

class PlayerFactory {

    @NonNull
    private final Context context;

    PlayerFactory(@NonNull Context context) {
        // Keeps the application context, so the factory does not hold on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    @NonNull
    private static VideoPlayer createPlayerInternal(@NonNull Context context) {
        // A null result means the ExoPlayer implementation cannot be used here, which selects the
        // MediaPlayer path.
        VideoPlayer internalPlayer = BelbelixExoPlayerFactory.newInstance(context);
        if (internalPlayer != null) {
            VASTLog.d("Proceeding with [ExoPlayer]");
        } else {
            VASTLog.d("[ExoPlayer] is not available. Proceeding with [MediaPlayer]");
            internalPlayer = MediaPlayerFactory.newInstance(context);
        }
        return internalPlayer;
    }

    @NonNull
    VideoPlayer createPlayer() {
        // Each call builds a new underlying player and a new decorator.
        return new PlayerDecorator(createPlayerInternal(context));
    }

    /**
     * Decorator class that forward playback notifications in the UI thread.
     */
    private static class PlayerDecorator implements VideoPlayer {

        @NonNull
        private final VideoPlayer decorated;

        private PlayerDecorator(@NonNull VideoPlayer decorated) {
            this.decorated = decorated;
        }

        @Override
        public long getCurrentPosition() {
            return decorated.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return decorated.getDuration();
        }

        @Override
        public float getVolume() {
            return decorated.getVolume();
        }

        @Override
        public void pause() {
            decorated.pause();
        }

        @Override
        public void prepare() {
            decorated.prepare();
        }

        @Override
        public void release() {
            decorated.release();
        }

        @Override
        public void reset() {
            decorated.reset();
        }

        @Override
        public void seekTo(long millis) {
            decorated.seekTo(millis);
        }

        @Override
        public void setListener(@NonNull VideoPlayer.Listener listener) {
            // A new main-looper Handler is made on each call, so callbacks reach the UI thread
            // even when setListener is called from another thread.
            Handler uiThreadHandler = new Handler(Looper.getMainLooper());
            Listener uiThreadListener = new UiThreadPlayerListener(listener, uiThreadHandler);
            decorated.setListener(uiThreadListener);
        }

        @Override
        public void setSurface(@Nullable Surface surface) {
            decorated.setSurface(surface);
        }

        @Override
        public void setVideoUri(@NonNull Uri videoUri) {
            decorated.setVideoUri(videoUri);
        }

        @Override
        public void setVolume(@FloatRange(from = 0.0, to = 1.0) float volume) {
            decorated.setVolume(volume);
        }

        @Override
        public void start() {
            decorated.start();
        }

        /**
         * Each callback is posted rather than run directly, so it runs later even when it comes
         * from the main thread. All callbacks share one handler queue, so they keep the order in
         * which the player fired them.
         */
        private static class UiThreadPlayerListener implements Listener {

            @NonNull
            private final VideoPlayer.Listener decorated;

            @NonNull
            private final Handler uiHandler;

            private UiThreadPlayerListener(@NonNull VideoPlayer.Listener decorated,
                                           @NonNull Handler uiHandler) {
                this.decorated = decorated;
                this.uiHandler = uiHandler;
            }

            @Override
            public void onError(@NonNull final PlaybackException exception) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decorated.onError(exception);
                    }
                });
            }

            @Override
            public void onPlaybackCompleted() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decorated.onPlaybackCompleted();
                    }
                });
            }

            @Override
            public void onVideoPrepared() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decorated.onVideoPrepared();
                    }
                });
            }

            /**
             * width and height are final, so the Runnable captures the values of this call.
             */
            @Override
            public void onVideoSizeChanged(final int width, final int height) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decorated.onVideoSizeChanged(width, height);
                    }
                });
            }
        }
    }
}
