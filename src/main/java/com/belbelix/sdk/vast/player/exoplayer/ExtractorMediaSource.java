/*
 * Holds the inputs for the library's ExtractorMediaSource and builds the real instance only when
 * buildOrigin is called, by reflection through a five-argument constructor. newInstance returns
 * null when the library class cannot be found, so callers must handle that. The optional SDK
 * EventListener is bridged through a dynamic proxy that implements the library's nested
 * EventListener interface, and its calls reach MediaSourceListenerInvocationHandler. Each
 * buildOrigin call constructs a new library object and calls buildOrigin on both the data-source
 * and extractors wrappers again.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

import java.io.IOException;
import java.lang.reflect.Proxy;

final class ExtractorMediaSource implements Marker.MediaSource {

    @NonNull
    private static final String REFERENCE =
            "com.google.android.exoplayer2.source.ExtractorMediaSource";

    @NonNull
    private final Uri uri;
    @NonNull
    private final Marker.DataSourceFactory dataSourceFactory;
    @NonNull
    private final Marker.ExtractorsFactory extractorsFactory;
    @NonNull
    private final Handler eventHandler;
    /**
     * When null, no proxy is created and the library constructor receives null as its listener.
     */
    @Nullable
    private final EventListener eventListener;

    /**
     * Private, so instances come only through newInstance and its availability check.
     */
    private ExtractorMediaSource(@NonNull final Uri uri,
            @NonNull final Marker.DataSourceFactory dataSourceFactory,
            @NonNull final Marker.ExtractorsFactory extractorsFactory,
            @NonNull final Handler eventHandler,
            @Nullable final EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    private static boolean isAvailable() {
        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static ExtractorMediaSource newInstance(@NonNull final Uri uri,
            @NonNull final Marker.DataSourceFactory dataSourceFactory,
            @NonNull final Marker.ExtractorsFactory extractorsFactory,
            @NonNull final Handler eventHandler,
            @Nullable final EventListener eventListener) {
      return isAvailable() ? new ExtractorMediaSource(uri,
              dataSourceFactory,
              extractorsFactory,
              eventHandler,
              eventListener) : null;
    }

    @Override
    @NonNull
    public Object buildOrigin() throws ReflectiveOperationException {
        // A new wrapper is made on every build. It only holds the listener reference.
        final EventListenerWrapper eventListenerWrapper = new EventListenerWrapper(eventListener);
        return Reflection.instantiateClassWithConstructor(
                REFERENCE, Object.class,
                new Class[]{
                        Uri.class,
                        Class.forName("com.google.android.exoplayer2.upstream.DataSource$Factory"),
                        Class.forName(
                                "com.google.android.exoplayer2.extractor.ExtractorsFactory"),
                        Handler.class,
                        eventListenerWrapper.getOriginClass()
                },
                new Object[]{
                        uri,
                        dataSourceFactory.buildOrigin(),
                        extractorsFactory.buildOrigin(),
                        eventHandler,
                        eventListenerWrapper.buildOrigin()
                }
        );
    }

    /**
     * SDK-side callback. It only receives load errors, which the proxy forwards from the library
     * listener.
     */
    public interface EventListener {

        void onLoadError(IOException error);

    }

    private static class EventListenerWrapper {

        @NonNull
        private static final String REFERENCE =
                "com.google.android.exoplayer2.source.ExtractorMediaSource$EventListener";

        @Nullable
        private final EventListener eventListener;

        private EventListenerWrapper(@Nullable final EventListener eventListener) {
            this.eventListener = eventListener;
        }

        @NonNull
        private Class getOriginClass() throws ClassNotFoundException {
            return Class.forName(REFERENCE);
        }

        @Nullable
        public Object buildOrigin() throws ReflectiveOperationException {
            // Uses this class's own loader, the same one that Class.forName resolves the interface
            // with here, so the interface is visible to it as Proxy requires.
            return eventListener == null ? null : Proxy.newProxyInstance(
                    getClass().getClassLoader(),
                    new Class[]{Class.forName(REFERENCE)},
                    new MediaSourceListenerInvocationHandler(eventListener)
            );
        }

    }

}
