package com.lanmelix.core.messaging;

import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the in-process broadcasts sent through {@link LocalMessagesManager}.
 */
public abstract class LocalMessageReceiver {

    /**
     * Called on the main thread for each broadcast that matches the receiver's filter.
     */
    public abstract void onReceive(Context context, Intent intent);
}
