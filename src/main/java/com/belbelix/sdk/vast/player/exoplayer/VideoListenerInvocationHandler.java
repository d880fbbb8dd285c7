/*
 * Dispatches calls on the proxy that implements the library's video listener interface to an SDK
 * VideoListener, matching on the method name alone.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class VideoListenerInvocationHandler implements InvocationHandler {

    @NonNull
    private static final String ON_RENDERED_FIRST_FRAME = "onRenderedFirstFrame";
    @NonNull
    private static final String ON_VIDEO_SIZE_CHANGED = "onVideoSizeChanged";
    @NonNull
    private static final String ON_VIDEO_TRACKS_DISABLED = "onVideoTracksDisabled";

    @NonNull
    private final SimpleExoPlayer.VideoListener listener;

    VideoListenerInvocationHandler(@NonNull final SimpleExoPlayer.VideoListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(@NonNull final Object proxy,
            @NonNull final Method method,
            @NonNull final Object[] args) throws Throwable {
        final String methodName = method.getName();
        switch (methodName) {
        case ON_RENDERED_FIRST_FRAME:
            listener.onRenderedFirstFrame();
            break;
        case ON_VIDEO_SIZE_CHANGED:
            // Arguments arrive boxed in args and are cast and unboxed in this order: width,
            // height, rotation, ratio. For example, args of (1280, 720, 0, 1.0f) become
            // onVideoSizeChanged(1280, 720, 0, 1.0f).
            listener.onVideoSizeChanged(
                    (Integer) args[0],
                    (Integer) args[1],
                    (Integer) args[2],
                    (Float) args[3]
            );
            break;
        case ON_VIDEO_TRACKS_DISABLED:
            listener.onVideoTracksDisabled();
            break;
        default:
            // Any other name throws, so a method added to the library interface needs a case here.
            throw new IllegalArgumentException("Unknown method [" + methodName + "] was called");
        }
        // All three callbacks are void, so null is the value returned to the proxy's caller.
        return null;
    }

}
