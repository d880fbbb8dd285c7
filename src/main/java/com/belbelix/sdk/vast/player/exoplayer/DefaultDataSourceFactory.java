/*
 * Wraps ExoPlayer's default data source factory, which is built over a base factory, here the HTTP
 * one. newInstance returns null when the library class is absent. buildOrigin builds the library
 * object only when asked, first building the wrapped transfer listener and base factory.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

final class DefaultDataSourceFactory implements Marker.DataSourceFactory {

    @NonNull
    private static final String REFERENCE = "com.google.android.exoplayer2.upstream.DefaultDataSourceFactory";

    private static boolean isAvailable() {

        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static DefaultDataSourceFactory newInstance(@NonNull Context context, @NonNull Marker.TransferListener transferListener,
                                                @NonNull Marker.DataSourceFactory baseDataSourceFactory) {

        // Only this class is checked here; the parameter classes looked up in buildOrigin are
        // resolved later with Class.forName.
        if (!isAvailable()) {
            return null;
        }

        return new DefaultDataSourceFactory(context, transferListener, baseDataSourceFactory);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final Marker.TransferListener transferListener;
    @NonNull
    private final Marker.DataSourceFactory baseDataSourceFactory;

    private DefaultDataSourceFactory(@NonNull Context context, @NonNull Marker.TransferListener transferListener, @NonNull Marker.DataSourceFactory baseDataSourceFactory) {

        this.context = context;
        this.transferListener = transferListener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @NonNull
    @Override
    public Object buildOrigin() throws ReflectiveOperationException {

        // Matches the constructor that takes a Context, a TransferListener and a
        // DataSource.Factory. Both wrapped arguments are built before this constructor is called,
        // and any exception from building them propagates to the caller.
        return Reflection.instantiateClassWithConstructor(
                REFERENCE, Object.class,
                new Class[]{
                        Context.class,
                        Class.forName("com.google.android.exoplayer2.upstream.TransferListener"),
                        Class.forName("com.google.android.exoplayer2.upstream.DataSource$Factory")
                },
                new Object[]{
                        context,
                        transferListener.buildOrigin(),
                        baseDataSourceFactory.buildOrigin()
                }
        );
    }
}
