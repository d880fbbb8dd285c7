/*
 * Handles the activation request started by ActivationTracker.scheduleSync. A successful response
 * is read as a long key and stored through storeActivation with the context given at construction.
 * Errors and headers store nothing.
 */
package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.network.BaseNetworkError;
import com.lanmelix.core.network.NetworkCallback;
import com.lanmelix.core.util.ByteArrayWrapper;

import java.nio.ByteBuffer;
import java.util.Map;

final class TimeSyncCallback implements NetworkCallback {

    private ActivationTracker owner;
    private Context context;

    TimeSyncCallback(ActivationTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onError(Object error) {

        // The cast fails with ClassCastException if the network layer passes anything other than
        // BaseNetworkError.
        BaseNetworkError err = (BaseNetworkError) error;
        ILogger logManager = owner.logger;
        err.getException();
    }

    @Override
    public final void onFinished(Object response) {

        ByteArrayWrapper wrapper = (ByteArrayWrapper) response;
        ByteBuffer buffer = ByteBuffer.wrap(wrapper.getBytes());
        // Reads the first eight bytes big-endian, so 00 00 00 00 00 00 00 01 gives 1. Extra bytes
        // are ignored, and fewer than eight throw BufferUnderflowException, so nothing is stored.
        final long appKey = buffer.getLong();
        ActivationTracker.storeActivation(context, appKey);
    }

    @Override
    public final void onHeaders(Map headers) {
        return;
    }

}
