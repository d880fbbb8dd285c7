/*
 * Receives every call made on the proxy that stands in for the library's ExtractorMediaSource
 * listener and forwards load errors to the SDK listener.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class MediaSourceListenerInvocationHandler implements InvocationHandler {

    @NonNull
    private static final String ON_LOAD_ERROR = "onLoadError";

    @NonNull
    private final ExtractorMediaSource.EventListener eventListener;

    MediaSourceListenerInvocationHandler(
            @NonNull final ExtractorMediaSource.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public Object invoke(@NonNull final Object proxy,
            @NonNull final Method method,
            @NonNull final Object[] args) throws Throwable {
        final String methodName = method.getName();
        switch (methodName) {
        case ON_LOAD_ERROR:
            // The first argument is cast to IOException, so any other type throws
            // ClassCastException to whoever called the proxy.
            eventListener.onLoadError((IOException) args[0]);
            break;
        default:
            // Any method not named onLoadError ends here, whatever interface it belongs to.
            throw new IllegalArgumentException("Unknown method [" + methodName + "] was called");
        }
        // Returning null suits the void listener method.
        return null;
    }

}
