/*
 * Adapts a GetAdCall to Loader.Loadable. load() runs on the Loader's thread and stores the parsed
 * reply, which the main thread reads after the Loader's completion callback.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.network.parsers.GetAdResponse;

import java.io.IOException;

/**
 * Runs a GetAdCall on a Loader; getResponse() holds its reply once loaded.
 */
public class GetAdLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final GetAdCall getAdCall;
    /**
     * Volatile because it is written on the loader thread and read on the main thread.
     */
    @Nullable
    private volatile GetAdResponse response;
    private volatile boolean canceled;

    public GetAdLoadable(@NonNull Context context, @NonNull GetAdCall getAdCall) {
        // Kept as the application context so a loadable that outlives an Activity does not hold
        // it.
        this.context = context.getApplicationContext();
        this.getAdCall = getAdCall;
    }

    @Override
    public void cancelLoad() {
        // Only sets the flag; a running execute continues. The Loader reads the flag before
        // calling load and again when choosing which callback to fire.
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException {
        // If execute throws, response keeps its previous value, null for a fresh loadable.
        response = getAdCall.execute(context);
    }

    @Nullable
    public GetAdResponse getResponse() {
        return response;
    }
}
