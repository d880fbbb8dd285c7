/*
 * Wraps an instance of the library's SimpleExoPlayer, held as a plain Object, and invokes its
 * methods by name through Reflection.MethodBuilder. This lets the SDK compile without the library.
 * Every reflective failure is rethrown through createException as an IllegalStateException naming
 * the method. Listener registration builds dynamic proxies for the library's listener interfaces
 * and routes their calls into EventListenerInvocationHandler and VideoListenerInvocationHandler.
 * Those handlers dispatch to the SDK-side EventListener and VideoListener interfaces declared
 * here. Playback start and pause both go through the play-when-ready flag.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.belbelix.sdk.utils.Reflection;

import java.lang.reflect.Proxy;

final class SimpleExoPlayer {

    /**
     * Binary names with '$' are used because these are nested interfaces, and Class.forName needs
     * that form.
     */
    @NonNull
    private static final String EVENT_LISTENER_REFERENCE =
            "com.google.android.exoplayer2.Player$EventListener";
    @NonNull
    private static final String VIDEO_LISTENER_REFERENCE =
            "com.google.android.exoplayer2.SimpleExoPlayer$VideoListener";

    /**
     * The real library player. It is private, so it is reached only through the reflective calls
     * in this class.
     */
    @NonNull
    private final Object originSimpleExoPlayer;

    SimpleExoPlayer(@NonNull final Object originSimpleExoPlayer) {
        this.originSimpleExoPlayer = originSimpleExoPlayer;
    }

    void addListener(@Nullable final EventListener listener) {
        try {
            final Class<?> originListenerClass = Class.forName(EVENT_LISTENER_REFERENCE);
            // A null listener skips proxy creation and passes null straight through. The interface
            // lookup above still runs, so even clearing a listener needs the library present.
            final Object proxy = listener == null ? null : Proxy.newProxyInstance(
                    getClass().getClassLoader(),
                    new Class[]{originListenerClass},
                    new EventListenerInvocationHandler(listener)
            );
            new Reflection.MethodBuilder(originSimpleExoPlayer, "addListener")
                    .addParam((Class<Object>) originListenerClass, proxy)
                    .execute();
        } catch (Exception e) {
            throw createException("addListener", e);
        }
    }

    public long getCurrentPosition() {
        try {
            // The result comes back boxed and is cast, then unboxed. A null result would throw
            // NullPointerException inside the try, which is rethrown as IllegalStateException.
            return (Long) new Reflection.MethodBuilder(originSimpleExoPlayer, "getCurrentPosition").execute();
        } catch (Exception e) {
            throw createException("getCurrentPosition", e);
        }
    }

    long getDuration() {
        try {
            return (Long) new Reflection.MethodBuilder(originSimpleExoPlayer, "getDuration").execute();
        } catch (Exception e) {
            throw createException("getDuration", e);
        }
    }

    boolean getPlayWhenReady() {
        try {
            return (Boolean) new Reflection.MethodBuilder(originSimpleExoPlayer, "getPlayWhenReady").execute();
        } catch (Exception e) {
            throw createException("getPlayWhenReady", e);
        }
    }

    float getVolume() {
        try {
            return (Float) new Reflection.MethodBuilder(originSimpleExoPlayer, "getVolume").execute();
        } catch (Exception e) {
            throw createException("getVolume", e);
        }
    }

    void pause() {
        // There is no separate library pause call. Clearing play-when-ready pauses playback.
        setPlayWhenReady(false);
    }

    /**
     * mediaSource.buildOrigin runs inside the try, so a failure while building the library source
     * is also reported as a prepare failure.
     */
    void prepare(@NonNull final Marker.MediaSource mediaSource) {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "prepare")
                    .addParam((Class<Object>) Class.forName("com.google.android.exoplayer2.source.MediaSource"),
                              mediaSource.buildOrigin())
                    .execute();
        } catch (Exception e) {
            throw createException("prepare", e);
        }
    }

    void release() {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "release").execute();
        } catch (Exception e) {
            throw createException("release", e);
        }
    }

    void seekTo(final long milliseconds) {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "seekTo")
                    .addParam(long.class, milliseconds)
                    .execute();
        } catch (Exception e) {
            throw createException("seekTo", e);
        }
    }

    void setPlayWhenReady(final boolean playWhenReady) {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "setPlayWhenReady")
                    .addParam(boolean.class, playWhenReady)
                    .execute();
        } catch (Exception e) {
            throw createException("setPlayWhenReady", e);
        }
    }

    /**
     * The library method is named setVideoSurfaceHolder, and the exception message uses that name
     * rather than this wrapper's name.
     */
    void setSurfaceHolder(@Nullable final SurfaceHolder surfaceHolder) {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "setVideoSurfaceHolder")
                    .addParam(SurfaceHolder.class, surfaceHolder)
                    .execute();
        } catch (Exception e) {
            throw createException("setVideoSurfaceHolder", e);
        }
    }

    /**
     * Uses the same proxy pattern as addListener, but the library call is a setter taking the
     * video listener interface.
     */
    void setVideoListener(@Nullable final VideoListener videoListener) {
        try {
            final Class<?> originVideoListenerClass = Class.forName(VIDEO_LISTENER_REFERENCE);
            final Object proxy = videoListener == null ? null : Proxy.newProxyInstance(
                    getClass().getClassLoader(),
                    new Class[]{originVideoListenerClass},
                    new VideoListenerInvocationHandler(videoListener)
            );
            new Reflection.MethodBuilder(originSimpleExoPlayer, "setVideoListener")
                    .addParam((Class<Object>) originVideoListenerClass, proxy)
                    .execute();
        } catch (Exception e) {
            throw createException("setVideoListener", e);
        }
    }

    void setVideoSurface(@Nullable final Surface surface) {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "setVideoSurface")
                    .addParam(Surface.class, surface)
                    .execute();
        } catch (Exception e) {
            throw createException("setVideoSurface", e);
        }
    }

    void setVolume(final float volume) {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "setVolume")
                    .addParam(float.class, volume)
                    .execute();
        } catch (Exception e) {
            throw createException("setVolume", e);
        }
    }

    void stop() {
        try {
            new Reflection.MethodBuilder(originSimpleExoPlayer, "stop").execute();
        } catch (Exception e) {
            throw createException("stop", e);
        }

    }

    /**
     * Keeps the original exception as the cause, so the reflective failure stays visible in the
     * stack trace.
     */
    private static IllegalStateException createException(@NonNull final String methodName,
            @NonNull final Exception e) {
        return new IllegalStateException("Failed to call [" + methodName + "] method", e);
    }

    /**
     * SDK-side mirror of the library's player event callbacks. Library-specific argument types are
     * passed as Object, and the error is typed as ExoPlayerError.
     */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlaybackParametersChanged(@NonNull Object playbackParameters);

        void onPlayerError(@NonNull ExoPlayerError error);

        void onPlayerStateChanged(boolean playWhenReady, int state);

        void onPositionDiscontinuity();

        void onRepeatModeChanged(int repeatMode);

        void onTimelineChanged(@NonNull Object timeline, @Nullable Object manifest);

        void onTracksChanged(@NonNull Object trackGroups, @NonNull Object trackSelections);

    }

    /**
     * Mirror of the library's video listener. The method names must match the library's, since
     * VideoListenerInvocationHandler dispatches on the name alone.
     */
    interface VideoListener {

        void onRenderedFirstFrame();

        void onVideoSizeChanged(int width,
                int height,
                int unAppliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onVideoTracksDisabled();

    }

}
