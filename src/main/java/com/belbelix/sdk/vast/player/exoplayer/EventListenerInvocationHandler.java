/*
 * invoke matches each method name and casts the raw argument array by position. It then forwards
 * the call to the wrapped listener. A Throwable error is wrapped in ExoPlayerError, and library
 * objects such as timelines and track groups pass through untyped as Object. equals, hashCode and
 * toString are answered here, so the proxy can live in collections.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Routes calls on a dynamic proxy of the library's Player.EventListener to
 * SimpleExoPlayer.EventListener by method name.
 */
final class EventListenerInvocationHandler implements InvocationHandler {

    @NonNull
    private final SimpleExoPlayer.EventListener listener;

    EventListenerInvocationHandler(@NonNull final SimpleExoPlayer.EventListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(@NonNull final Object proxy,
            @NonNull final Method method,
            final Object[] args) throws Throwable {
        final String methodName = method.getName();
        switch (methodName) {
        case "onLoadingChanged":
            // Unboxing throws NullPointerException if the argument is null, and each cast assumes
            // the argument order of the library method of that name.
            listener.onLoadingChanged((Boolean) args[0]);
            break;
        case "onPlaybackParametersChanged":
            listener.onPlaybackParametersChanged(args[0]);
            break;
        case "onPlayerError":
            listener.onPlayerError(new ExoPlayerError((Throwable) args[0]));
            break;
        case "onPlayerStateChanged":
            listener.onPlayerStateChanged((Boolean) args[0], (Integer) args[1]);
            break;
        case "onPositionDiscontinuity":
            listener.onPositionDiscontinuity();
            break;
        case "onRepeatModeChanged":
            listener.onRepeatModeChanged((Integer) args[0]);
            break;
        case "onTimelineChanged":
            listener.onTimelineChanged(args[0], args[1]);
            break;
        case "onTracksChanged":
            listener.onTracksChanged(args[0], args[1]);
            break;
        // The library keeps its listeners in a set, which compares and hashes the proxy.
        case "equals":
            // Identity makes each proxy equal only to itself, so the set finds exactly this
            // instance when it is added or removed.
            return proxy == args[0];
        case "hashCode":
            return System.identityHashCode(proxy);
        case "toString":
            return "EventListenerProxy";
        default:
            // Any method not matched above, for example one added to the listener interface, ends
            // in IllegalArgumentException thrown to whoever called the proxy.
            throw new IllegalArgumentException("Unknown method [" + methodName + "] was called");
        }
        // Every forwarded callback is void, so null is the proxy's return value for all of them.
        return null;
    }

}
