/*
 * Delivers delayed timeout messages on this looper's thread to the listener. A message is passed
 * on only when a listener is set and its what code is in ExpectedVpaidResponse.Values; any other
 * message is dropped.
 */
package com.belbelix.sdk.vpaid.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TimeoutHandler extends Handler {

    @Nullable
    private TimeoutListener listener;

    public TimeoutHandler(@NonNull Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listener != null && ExpectedVpaidResponse.Values.contains(msg.what)) {
            listener.onTimeout(msg.what);
        }
    }

    public void setListener(@Nullable TimeoutListener listener) {
        this.listener = listener;
    }
}
